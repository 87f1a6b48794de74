#!/usr/bin/env bash
# Stand-in for the app's backend servers (KXGApi at api.backend.example, log upload at
# api.app.example), serving from its own data files (stubs/backend/data) and state
# (target/backend/state). See Backend.java.
#
#   run.sh PORT   start it on 127.0.0.1:PORT unless something already listens there
#   run.sh stop   stop the one this script started
#
# The app's JVM reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
# -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
# -Djavax.net.ssl.trustStore=target/backend/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
cd "$(dirname "$0")/../.."
OUT=target/backend
PIDFILE=$OUT/backend.pid

if [ "${1:-}" = stop ]; then
	if [ -f "$PIDFILE" ]; then
		pid=$(cat "$PIDFILE")
		kill "$pid" 2>/dev/null || true
		for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		rm -f "$PIDFILE"
		echo "backend: stopped (pid $pid)"
	fi
	exit 0
fi

PORT=${1:?usage: run.sh PORT | run.sh stop}
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }
if listening; then
	echo "backend: something already listens on 127.0.0.1:$PORT"
	exit 0
fi

mkdir -p "$OUT/classes" "$OUT/state"
javac -encoding UTF-8 -d "$OUT/classes" stubs/backend/*.java

if [ ! -f "$OUT/keystore.jks" ] || [ ! -f "$OUT/truststore.jks" ]; then
	rm -f "$OUT/keystore.jks" "$OUT/truststore.jks" "$OUT/backend.pem"
	keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=api.app.example, O=Backend stand-in" \
		-ext SAN=dns:api.app.example,dns:api.backend.example \
		-keystore "$OUT/keystore.jks" -storepass changeit -keypass changeit
	keytool -exportcert -rfc -alias backend -keystore "$OUT/keystore.jks" -storepass changeit \
		-file "$OUT/backend.pem"
	keytool -importcert -noprompt -alias backend -file "$OUT/backend.pem" \
		-keystore "$OUT/truststore.jks" -storepass changeit
fi

nohup java -cp "$OUT/classes" Backend "$PORT" stubs/backend/data "$OUT/state" "$OUT/keystore.jks" \
	>"$OUT/backend.log" 2>&1 </dev/null &
echo $! >"$PIDFILE"

for _ in $(seq 1 100); do
	if listening; then
		echo "backend: listening on 127.0.0.1:$PORT (pid $(cat "$PIDFILE"), log $OUT/backend.log)"
		exit 0
	fi
	if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
		echo "backend: failed to start, see $OUT/backend.log:" >&2
		cat "$OUT/backend.log" >&2
		rm -f "$PIDFILE"
		exit 1
	fi
	sleep 0.2
done
echo "backend: not listening on $PORT after 20 s, see $OUT/backend.log" >&2
exit 1
