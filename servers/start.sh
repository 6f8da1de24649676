#!/bin/bash
# Starts the servers the app talks to, on this machine (loopback only):
#   Prosody (XMPP, messenger.example:5222, TLS required) with servers/prosody.cfg.lua, and
#   stubs/backend/server.py (the app's HTTP backend and the venue search, ports 443 and 80).
# Makes, when missing, a self-signed certificate for the server names and a JVM truststore
# holding it under target/servers/. A JVM reaches the servers with
#   -Djdk.net.hosts.file=servers/hosts
#   -Djavax.net.ssl.trustStore=target/servers/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
# Running it again while the servers run changes nothing. servers/stop.sh stops both.
set -e

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
OUT="$ROOT/target/servers"
CFG="$ROOT/servers/prosody.cfg.lua"
mkdir -p "$OUT/prosody-data" "$OUT/uploads"

if [ ! -s "$OUT/server.crt" ] || [ ! -s "$OUT/server.key" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 \
		-keyout "$OUT/server.key" -out "$OUT/server.crt" \
		-subj "/CN=messenger.example" \
		-addext "subjectAltName=DNS:messenger.example,DNS:chat.example,DNS:api.foursquare.com,DNS:localhost,IP:127.0.0.1" \
		-addext "basicConstraints=critical,CA:FALSE" \
		-addext "keyUsage=critical,digitalSignature,keyEncipherment" \
		-addext "extendedKeyUsage=serverAuth" 2>/dev/null
	rm -f "$OUT/truststore.jks"
fi
if [ ! -s "$OUT/truststore.jks" ]; then
	keytool -importcert -noprompt -alias ralviza-servers -file "$OUT/server.crt" \
		-keystore "$OUT/truststore.jks" -storetype JKS -storepass changeit >/dev/null
fi

running() {
	[ -s "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null
}

answers() {
	(exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

wait_port() {
	local i
	for i in $(seq 1 100); do
		if answers "$1"; then
			return 0
		fi
		sleep 0.2
	done
	echo "$2 does not answer on port $1 (see $3)" >&2
	return 1
}

if ! running "$OUT/prosody.pid"; then
	rm -f "$OUT/prosody.pid"
	prosody --config "$CFG" -D
fi

if ! running "$OUT/backend.pid"; then
	nohup python3 "$ROOT/stubs/backend/server.py" >>"$OUT/backend.log" 2>&1 </dev/null &
	echo $! >"$OUT/backend.pid"
fi

wait_port 5222 Prosody "$OUT/prosody.log"
wait_port 443 "The backend stand-in" "$OUT/backend.log"
wait_port 80 "The backend stand-in" "$OUT/backend.log"
echo "Servers up: prosody pid $(cat "$OUT/prosody.pid"), backend pid $(cat "$OUT/backend.pid"); logs in $OUT"
