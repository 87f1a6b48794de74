// Stand-in for the app's backend servers: KXGApi at api.backend.example (sites, ad-block list,
// plugin, app version, recharge platforms and items, WeChat login, orders, card codes) and the
// log upload at api.app.example (/collCrash). It serves from its own data files (data/) and its
// own state (users, orders, uploads: in memory and written as JSON under the state dir).
// The app reaches it through the JVM's proxy settings: plain http arrives with absolute URIs,
// https as CONNECT, after which TLS is ended here with a self-signed certificate.
//
// Usage: java Backend PORT DATA_DIR STATE_DIR KEYSTORE   (keystore password "changeit")

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

/**
 * Runs one daemon thread per accepted loopback connection, and serve reads requests from it in a
 * loop; after a CONNECT it answers 200, wraps the same socket in server-side TLS (handing over any
 * bytes already buffered) and keeps reading requests through that. locate fills host, path and
 * query, then route dispatches on the host and on the path after /KXGApi/ while holding the
 * instance lock, so one request at a time touches the shared users, orders and uploads lists.
 * Endpoints that change state call save, which rewrites all three JSON files through a temporary
 * file and an atomic move. Orders start at status 1; test/pay moves one to 6 and, for item types 1
 * to 3, creates its card codes, which cardmi returns only after that.
 */
public final class Backend {
	static final String BASE = "http://api.backend.example/KXGApi/";
	static final String JSON = "application/json; charset=utf-8";
	static final java.nio.charset.Charset ISO = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;

	final Path data, state;
	final SSLSocketFactory tls;
	final byte[] png, pluginJs;
	final Object sites, adblock, plugin, version, platforms;
	final List<Object> items;
	List<Object> users, orders, uploadedSites;
	final Random rnd = new SecureRandom();
	int orderSeq;

	static final class Req {
		String method, target, version, host, path, query;
		boolean tunnel;
		final Map<String, String> h = new HashMap<>();
		byte[] body = new byte[0];
	}

	record Res(int status, String type, byte[] body) {}

	public static void main(String[] a) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(a[0]);
		Backend b = new Backend(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]));
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		log("backend listening on 127.0.0.1:" + port + ", data " + a[1] + ", state " + a[2]);
		while (true) {
			Socket s = ss.accept();
			Thread t = new Thread(() -> b.serve(s), "conn-" + s.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	Backend(Path data, Path state, Path keystore) throws Exception {
		this.data = data;
		this.state = state;
		Files.createDirectories(state);
		char[] pw = "changeit".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(keystore.toFile(), pw), pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		tls = ctx.getSocketFactory();

		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(0x3F51B5));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		png = bo.toByteArray();

		sites = readData("sites.json");
		adblock = readData("adblock.json");
		plugin = readData("plugin.json");
		version = readData("version.json");
		platforms = readData("platforms.json");
		items = list(((Map<?, ?>) readData("recharge_items.json")).get("siteRechargeList"));
		pluginJs = Files.readAllBytes(data.resolve("plugin.js"));

		users = loadState("users.json");
		orders = loadState("orders.json");
		uploadedSites = loadState("uploaded_sites.json");
		orderSeq = orders.size();
	}

	Object readData(String name) throws IOException {
		return Json.parse(Files.readString(data.resolve(name), UTF8));
	}

	List<Object> loadState(String name) throws IOException {
		Path p = state.resolve(name);
		return Files.exists(p) ? list(Json.parse(Files.readString(p, UTF8))) : new ArrayList<>();
	}

	void save() throws IOException {
		saveState("users.json", users);
		saveState("orders.json", orders);
		saveState("uploaded_sites.json", uploadedSites);
	}

	void saveState(String name, Object o) throws IOException {
		Path tmp = state.resolve(name + ".tmp");
		Files.writeString(tmp, Json.write(o), UTF8);
		Files.move(tmp, state.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	// ---- HTTP over one connection (plain, or TLS after CONNECT) ----

	void serve(Socket raw) {
		Socket s = raw;
		try {
			s.setSoTimeout(120_000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String tunnelHost = null;
			while (true) {
				Req r = read(in, out);
				if (r == null) return;
				if (r.method.equals("CONNECT")) {
					if (tunnelHost != null) return;
					tunnelHost = stripPort(r.target);
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO));
					out.flush();
					log("CONNECT " + r.target);
					byte[] early = in.readNBytes(in.available());
					s = tls.createSocket(raw, new ByteArrayInputStream(early), true);
					in = new BufferedInputStream(s.getInputStream());
					out = new BufferedOutputStream(s.getOutputStream());
					continue;
				}
				r.tunnel = tunnelHost != null;
				locate(r, tunnelHost);
				Res res;
				try {
					res = route(r);
				} catch (IllegalArgumentException e) {
					res = json(400, obj("msg", "bad request: " + e.getMessage()));
				} catch (Exception e) {
					e.printStackTrace();
					res = json(500, obj("msg", "server error"));
				}
				String conn = r.h.getOrDefault("connection", "").toLowerCase();
				boolean close = conn.contains("close") || (r.version.equals("HTTP/1.0") && !conn.contains("keep-alive"));
				String reason = res.status() == 200 ? "OK" : res.status() == 400 ? "Bad Request"
						: res.status() == 404 ? "Not Found" : "Internal Server Error";
				out.write(("HTTP/1.1 " + res.status() + " " + reason + "\r\nContent-Type: " + res.type()
						+ "\r\nContent-Length: " + res.body().length + "\r\nConnection: " + (close ? "close" : "keep-alive")
						+ "\r\n\r\n").getBytes(ISO));
				out.write(res.body());
				out.flush();
				log(r.method + " " + (r.tunnel ? "https://" : "http://") + r.host + r.path
						+ (r.query.isEmpty() ? "" : "?" + r.query) + " -> " + res.status() + " (" + res.body().length + " bytes)");
				if (close) return;
			}
		} catch (IOException | RuntimeException e) {
			// client went away, timed out, or sent something unreadable
		} finally {
			try {
				s.close();
				raw.close();
			} catch (IOException ignored) {
			}
		}
	}

	static Req read(InputStream in, OutputStream out) throws IOException {
		String line;
		do {
			line = line(in, true);
			if (line == null) return null;
		} while (line.isEmpty());
		String[] rl = line.split(" ");
		if (rl.length != 3) throw new IOException("bad request line: " + line);
		Req r = new Req();
		r.method = rl[0];
		r.target = rl[1];
		r.version = rl[2];
		while (!(line = line(in, false)).isEmpty()) {
			int c = line.indexOf(':');
			if (c > 0) r.h.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
		}
		if ("100-continue".equalsIgnoreCase(r.h.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO));
			out.flush();
		}
		if ("chunked".equalsIgnoreCase(r.h.get("transfer-encoding"))) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int n;
			while ((n = Integer.parseInt(line(in, false).split(";")[0].trim(), 16)) > 0) {
				bo.write(readFully(in, n));
				line(in, false);
			}
			while (!line(in, false).isEmpty()) ; // trailers
			r.body = bo.toByteArray();
		} else if (r.h.containsKey("content-length")) {
			r.body = readFully(in, Integer.parseInt(r.h.get("content-length")));
		}
		return r;
	}

	static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = in.readNBytes(n);
		if (b.length != n) throw new EOFException();
		return b;
	}

	/** One CRLF- or LF-terminated line; null at a clean end of stream when {@code eofOk}. */
	static String line(InputStream in, boolean eofOk) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				if (eofOk && b.size() == 0) return null;
				throw new EOFException();
			}
			if (b.size() > 65536) throw new IOException("line too long");
			b.write(c);
		}
		String s = b.toString(ISO);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** Fills host, path and query from an absolute URI or from Host / the tunnel's host. */
	static void locate(Req r, String tunnelHost) {
		String t = r.target, host;
		int sch = t.indexOf("://");
		if (sch > 0 && t.indexOf('/') > sch) {
			int slash = t.indexOf('/', sch + 3);
			host = t.substring(sch + 3, slash < 0 ? t.length() : slash);
			t = slash < 0 ? "/" : t.substring(slash);
		} else {
			host = r.h.getOrDefault("host", tunnelHost == null ? "" : tunnelHost);
		}
		r.host = stripPort(host).toLowerCase();
		int q = t.indexOf('?');
		r.path = q < 0 ? t : t.substring(0, q);
		r.query = q < 0 ? "" : t.substring(q + 1);
	}

	static String stripPort(String hostPort) {
		int c = hostPort.lastIndexOf(':');
		return c > 0 && hostPort.indexOf(']') < c ? hostPort.substring(0, c) : hostPort;
	}

	// ---- routing ----

	Res route(Req r) throws IOException {
		if (r.host.equals("api.app.example") && r.path.equals("/collCrash") && r.method.equals("POST")) {
			synchronized (this) {
				return collCrash(r);
			}
		}
		if (!r.host.equals("api.backend.example") || !r.path.startsWith("/KXGApi/")) return notFound();
		String ep = r.path.substring("/KXGApi/".length());
		Map<String, String> p = params(r);
		synchronized (this) {
			switch (ep) {
				case "sites": return json(200, sites);
				case "adblock": return json(200, adblock);
				case "plugin": return json(200, plugin);
				case "plugin/file": return new Res(200, "application/octet-stream", pluginJs);
				case "appVersion": return json(200, version);
				case "siteList": return json(200, platforms);
				case "icon.png": return new Res(200, "image/png", png);
				case "uploadSite": return uploadSite(p);
				case "siteRechargeList": return siteRechargeList(p);
				case "login": return login(p);
				case "create_order": return createOrder(p);
				case "order_check": return orderCheck(p);
				case "orderList": return orderList(p);
				case "cardmi": return cardmi(p);
				case "test/pay": return testPay(p);
				case "test/reset": return testReset();
				default:
					if (ep.startsWith("img/") && ep.endsWith(".png")) return new Res(200, "image/png", png);
					return notFound();
			}
		}
	}

	Res uploadSite(Map<String, String> p) throws IOException {
		String url = p.getOrDefault("url", "");
		if (url.isEmpty()) return ok("invalid url");
		uploadedSites.add(obj("url", url, "name", p.getOrDefault("name", ""), "time", now()));
		save();
		return ok("success");
	}

	Res siteRechargeList(Map<String, String> p) {
		List<Object> out = new ArrayList<>();
		for (Object it : items) {
			if (String.valueOf(num(get(it, "site_id"))).equals(p.getOrDefault("site_id", "").trim())) out.add(it);
		}
		return json(200, obj("siteRechargeList", out));
	}

	Res login(Map<String, String> p) throws IOException {
		String code = p.getOrDefault("code", "");
		if (code.isEmpty()) return ok("invalid code");
		Map<String, Object> user = null;
		for (Object u : users) if (code.equals(get(u, "code"))) user = map(u);
		if (user == null) {
			int n = users.size() + 1;
			user = new LinkedHashMap<>();
			user.put("userId", String.valueOf(n));
			user.put("code", code);
			user.put("username", URLEncoder.encode("微信用户" + n, UTF8));
			user.put("photo", BASE + "img/avatar.png");
			user.put("sessions", new ArrayList<>());
			users.add(user);
		}
		String session = hex(16);
		list(user.get("sessions")).add(session);
		user.put("device_id", p.getOrDefault("device_id", ""));
		save();
		return reply("success", "userInfo", obj("photo", user.get("photo"), "userId", user.get("userId"),
				"sessionId", session, "username", user.get("username")));
	}

	Res createOrder(Map<String, String> p) throws IOException {
		Map<String, Object> user = session(p);
		if (user == null) return ok("need login");
		String rid = p.getOrDefault("site_recharge_id", "");
		Object item = null;
		for (Object it : items) {
			if (rid.equals(get(it, "recharge_id")) || rid.equals(String.valueOf(num(get(it, "id"))))) item = it;
		}
		if (item == null) return ok("no such item");
		int type = num(get(item, "type"));
		int cards = intParam(p, "card_num", 1);
		if (isCard(type)) cards = Math.max(1, cards);
		double price = ((Number) get(item, "price_new")).doubleValue();
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", ++orderSeq);
		o.put("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orderSeq));
		o.put("site_recharge_id", num(get(item, "id")));
		o.put("title", get(item, "title"));
		o.put("type", type);
		o.put("amount", Math.round((isCard(type) ? price * cards : price) * 100) / 100.0);
		o.put("card_num", cards);
		o.put("recharge_account", p.getOrDefault("recharge_account", ""));
		o.put("recharge_type", p.getOrDefault("recharge_type", ""));
		o.put("order_status", 1);
		o.put("create_time", now());
		o.put("device_id", p.getOrDefault("device_id", ""));
		o.put("userId", Integer.parseInt((String) user.get("userId")));
		o.put("prepay_id", "wx" + hex(14));
		o.put("cardmiList", new ArrayList<>());
		orders.add(o);
		save();
		return reply("success", "order", obj("prepay_id", o.get("prepay_id"), "orderId", o.get("orderId")));
	}

	Res orderCheck(Map<String, String> p) {
		Map<String, Object> user = session(p);
		if (user == null) return ok("need login");
		Map<String, Object> o = order(p.get("orderId"), user);
		if (o == null) return ok("no such order");
		return reply("success", "order", obj("order_status", o.get("order_status")));
	}

	Res orderList(Map<String, String> p) {
		Map<String, Object> user = session(p);
		if (user == null) return ok("need login");
		List<Object> out = new ArrayList<>();
		for (Object x : orders) {
			Map<String, Object> o = map(x);
			if (!user.get("userId").equals(String.valueOf(num(o.get("userId"))))) continue;
			Map<String, Object> e = new LinkedHashMap<>();
			for (String k : new String[] {"id", "orderId", "site_recharge_id", "userId", "order_status"}) e.put(k, o.get(k));
			e.put("card_key", "");
			e.put("recharge_account", o.get("recharge_account"));
			e.put("card_num", o.get("card_num"));
			e.put("ip", "127.0.0.1");
			e.put("create_time", o.get("create_time"));
			e.put("device_id", o.get("device_id"));
			e.put("site_recharge_title", o.get("title"));
			e.put("amount", o.get("amount"));
			out.add(e);
		}
		return reply("success", "orderList", out);
	}

	Res cardmi(Map<String, String> p) {
		Map<String, Object> user = session(p);
		if (user == null) return ok("need login");
		Map<String, Object> o = order(p.get("orderId"), user);
		if (o == null) return ok("no such order");
		if (!isCard(num(o.get("type"))) || num(o.get("order_status")) != 6) return reply("not paid", "cardmiList", List.of());
		return reply("success", "cardmiList", o.get("cardmiList"));
	}

	Res testPay(Map<String, String> p) throws IOException {
		Map<String, Object> o = order(p.get("orderId"), null);
		if (o == null) return ok("no such order");
		if (num(o.get("order_status")) != 6) {
			o.put("order_status", 6);
			List<Object> codes = list(o.get("cardmiList"));
			if (isCard(num(o.get("type"))) && codes.isEmpty()) {
				String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
				for (int i = 0; i < num(o.get("card_num")); i++) {
					Map<String, Object> c = new LinkedHashMap<>();
					c.put("orderId", o.get("orderId"));
					c.put("card_no", String.format("%08d%08d", rnd.nextInt(100_000_000), rnd.nextInt(100_000_000)));
					c.put("card_pwd", hex(6).toUpperCase());
					c.put("expiretime", expire);
					codes.add(c);
				}
			}
			save();
		}
		return ok("success");
	}

	Res testReset() throws IOException {
		users.clear();
		orders.clear();
		uploadedSites.clear();
		orderSeq = 0;
		Path crash = state.resolve("collCrash");
		if (Files.exists(crash)) {
			try (Stream<Path> w = Files.walk(crash)) {
				for (Path f : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
			}
		}
		save();
		return ok("success");
	}

	/** multipart/form-data upload of logs: stored under state/collCrash/N/. */
	Res collCrash(Req r) throws IOException {
		String ct = r.h.getOrDefault("content-type", "");
		Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(ct);
		if (!ct.toLowerCase().startsWith("multipart/form-data") || !m.find()) return bad("not multipart/form-data");
		String delim = "--" + (m.group(1) != null ? m.group(1) : m.group(2));
		String body = new String(r.body, ISO);
		Pattern namePat = Pattern.compile(";\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
		Pattern filePat = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
		List<String[]> parts = new ArrayList<>(); // name, filename or null, content (ISO-8859-1 bytes)
		int i = body.indexOf(delim);
		if (i < 0) return bad("no boundary in body");
		while (true) {
			i += delim.length();
			if (body.startsWith("--", i)) break;
			if (!body.startsWith("\r\n", i)) return bad("bad delimiter");
			int end = body.indexOf("\r\n\r\n", i);
			int next = end < 0 ? -1 : body.indexOf("\r\n" + delim, end + 4);
			if (next < 0) return bad("unterminated part");
			String headers = body.substring(i + 2, Math.max(i + 2, end));
			Matcher nm = namePat.matcher(headers), fm = filePat.matcher(headers);
			if (!nm.find()) return bad("part without name");
			parts.add(new String[] {utf8(nm.group(1)), fm.find() ? utf8(fm.group(1)) : null, body.substring(end + 4, next)});
			i = next + 2;
		}
		if (parts.isEmpty()) return bad("no parts");
		Path root = state.resolve("collCrash");
		Files.createDirectories(root);
		int n = 1;
		try (Stream<Path> ls = Files.list(root)) {
			n += ls.map(f -> f.getFileName().toString()).filter(f -> f.matches("\\d+"))
					.mapToInt(Integer::parseInt).max().orElse(0);
		}
		Path dir = Files.createDirectories(root.resolve(String.valueOf(n)));
		int k = 0;
		for (String[] part : parts) {
			String file = part[1] != null ? part[1] : part[0] + ".txt";
			file = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
			if (file.isEmpty() || file.equals(".") || file.equals("..")) file = "file" + k;
			if (Files.exists(dir.resolve(file))) file = k + "_" + file;
			Files.write(dir.resolve(file), part[2].getBytes(ISO));
			k++;
		}
		log("collCrash: stored " + parts.size() + " part(s) in " + dir);
		return json(200, obj("code", 0, "msg", "success"));
	}

	// ---- helpers ----

	Map<String, Object> session(Map<String, String> p) {
		for (Object u : users) {
			if (get(u, "userId").equals(p.get("userId")) && list(get(u, "sessions")).contains(p.get("sessionId"))) return map(u);
		}
		return null;
	}

	/** The order with this orderId, when it belongs to {@code user} (any user when null). */
	Map<String, Object> order(String orderId, Map<String, Object> user) {
		for (Object o : orders) {
			if (!get(o, "orderId").equals(orderId)) continue;
			if (user == null || user.get("userId").equals(String.valueOf(num(get(o, "userId"))))) return map(o);
		}
		return null;
	}

	static Map<String, String> params(Req r) {
		Map<String, String> p = new HashMap<>();
		parseForm(r.query, p);
		if (r.h.getOrDefault("content-type", "").toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(r.body, ISO), p);
		}
		return p;
	}

	static void parseForm(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF8));
		}
	}

	static int intParam(Map<String, String> p, String k, int dflt) {
		try {
			return Integer.parseInt(p.getOrDefault(k, "").trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }
	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) { return (List<Object>) o; }
	static Object get(Object m, String k) { return ((Map<?, ?>) m).get(k); }
	static int num(Object o) { return o instanceof Number ? ((Number) o).intValue() : -1; }
	static boolean isCard(int type) { return type >= 1 && type <= 3; }
	static String utf8(String iso) { return new String(iso.getBytes(ISO), UTF8); }

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Res json(int status, Object o) {
		return new Res(status, JSON, Json.write(o).getBytes(UTF8));
	}

	static Res ok(String msg) { return json(200, obj("msg", msg)); }

	static Res reply(String msg, String key, Object value) { return json(200, obj("msg", msg, key, value)); }
	static Res bad(String why) { return json(400, obj("code", 400, "msg", why)); }
	static Res notFound() { return json(404, obj("msg", "not found")); }

	static synchronized void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
		System.out.flush();
	}
}
