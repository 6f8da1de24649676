#!/bin/bash
# Stops what servers/start.sh started (Prosody and the backend stand-in), by their pid files.
# Nothing running is not an error.
set -e

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
OUT="$ROOT/target/servers"

stop_pid() {
	local file="$1" pid i
	[ -s "$file" ] || return 0
	pid="$(cat "$file")"
	if kill -0 "$pid" 2>/dev/null; then
		kill "$pid"
		for i in $(seq 1 50); do
			kill -0 "$pid" 2>/dev/null || break
			sleep 0.2
		done
		if kill -0 "$pid" 2>/dev/null; then
			kill -9 "$pid"
		fi
	fi
	rm -f "$file"
}

stop_pid "$OUT/backend.pid"
stop_pid "$OUT/prosody.pid"
echo "Servers stopped"
