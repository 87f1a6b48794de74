/*
 * Static helpers for Android devices. They check network connectivity through ConnectivityManager,
 * give the device's IP address as text and report external storage state. They also draw text into
 * a bitmap, encode bitmaps and URLs, and look up running services by class name. The methods share
 * no state and each can be called on its own.
 */
package com.seltetra.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public final class IOUtil {

	/**
	 * True while the active network is connected or still connecting; a null context or no active
	 * network gives false.
	 */
	public static boolean isOnline(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null when no network is active; unlike isOnline, the context is not checked for
	 * null.
	 */
	public static NetworkInfo getNetworInfoInstance(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * True only when external storage is mounted read-write; a read-only mount is a different
	 * state and gives false.
	 */
	public static boolean isCanUseSdCard() {
		if (TextUtils.equals(Environment.getExternalStorageState(),
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean IsNetworkAvailable(Context con) {
		return IsNetworkAvailable(con, false);
	}

	/**
	 * Mobile is checked before Wi-Fi, and CONNECTED or CONNECTING on either returns true. Both
	 * missing or in other states gives false. The public overload passes false, so an exception
	 * also reports no network.
	 */
	private static boolean IsNetworkAvailable(Context con, boolean ext) {

		ConnectivityManager connectivity = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// on an exception the passed default is returned
			boolean isMobileNetworkAvailable = ext;
			try {
				NetworkInfo mobileNwInfo = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileNwInfo != null) {
					NetworkInfo.State mobile = mobileNwInfo.getState();
					if (mobile == NetworkInfo.State.CONNECTED
							|| mobile == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}

				NetworkInfo wifiNwInfo = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNwInfo != null) {
					NetworkInfo.State wifi = wifiNwInfo.getState();
					if (wifi == NetworkInfo.State.CONNECTED
							|| wifi == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}
				isMobileNetworkAvailable = false;
			} catch (Exception e) {
			}

			return isMobileNetworkAvailable;
		}
	}

	public static boolean IsWifiNetworkAvailable(Context con) {
		return IsWifiNetworkAvailable(con, true);
	}

	/**
	 * The public overload passes true, so any thrown exception reports Wi-Fi as available; this
	 * includes the one raised inside the try by a null ConnectivityManager.
	 */
	private static boolean IsWifiNetworkAvailable(Context con, boolean ext) {

		ConnectivityManager connectivity = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// on an exception the passed default is returned
		boolean isWifiNetworkAvailable = ext;
		try {
			NetworkInfo wifiNwInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A phone without Wi-Fi has no network info for it.
			NetworkInfo.State wifi = wifiNwInfo == null ? null : wifiNwInfo.getState();

			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				return true;
			}
			isWifiNetworkAvailable = false;
		} catch (Exception e) {
		}

		return isWifiNetworkAvailable;
	}

	/**
	 * Returns the first address that is neither loopback nor link-local, in the order the system
	 * lists interfaces, so it may be IPv4 or IPv6. Gives null if none is found or a
	 * SocketException is thrown.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}

		} catch (SocketException ex) {

		}

		return null;
	}

	/**
	 * Reads the int lowest byte first; e.g. 0x0100A8C0 gives 192.168.0.1.
	 */
	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	/**
	 * 返回一个指定输入字符串文本的bitmap
	 *
	 * @param text
	 *            输入字符串
	 * @param textSize
	 *            字体大小。
	 * @param width
	 *            输出的bitmap宽度
	 * @param height
	 *            输入出的bitmap高度
	 * @return 返回一个Bitmap
	 */
	public static Bitmap getTextBitmap(String text, int textSize, int width,
			int height) {
		Rect rect = new Rect(0, 0, width, height);
		// ARGB_4444 keeps an alpha channel, so the background can stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bitmap);
		// This colour's alpha byte is zero, so the canvas stays fully transparent behind the text.
		c.drawColor(0x00000FFF);
		Paint paint = new Paint();
		int color = Color.parseColor("#ffffff");
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.SANS_SERIF); // 黑体
		// setLetterSpacing exists only from API 21, so older devices draw the text without extra
		// spacing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			paint.setLetterSpacing(0.35f);
		}
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float top = fontMetrics.top;// 为基线到字体上边框的距离
		float bottom = fontMetrics.bottom;// 为基线到字体下边框的距离
		// top is negative and bottom positive, so subtracting their mean centres the glyph box
		// vertically; e.g. height 100, top -30 and bottom 8 give 50 + 15 - 4 = 61.
		int baseLineY = (int) (rect.centerY() - top / 2 - bottom / 2);// 基线中间点的y轴计算公式
		c.drawText(text, rect.centerX(), baseLineY, paint);
		return bitmap;
	}

	 /**
     * 功  能:bitmap转字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 100.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static boolean isServiceRunning(Context context, String sevicename) {
        if (TextUtils.isEmpty(sevicename) || context == null) {
            return false;
        } else {
            // Only the first 100 running services are examined, and the name must equal a
            // service's fully qualified class name exactly.
            List<ActivityManager.RunningServiceInfo> servicelist = ((ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).getRunningServices(100);
            Iterator iterator = servicelist.iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo)iterator.next();
                String confrimname = info.service.getClassName();
                if (sevicename.equals(confrimname)) {
                    return true;
                }
            }

            return false;
        }
    }

    public static String encodeUrl(String url) {
        //字符串不进行转义
        String exclude = "-![.:/,%?&=]";
        return Uri.encode(url, exclude);
    }

    public static String decodeUrl(String url) {
        // Reverses percent escapes, e.g. "%20" back to a space.
        return Uri.decode(url);
    }
}
