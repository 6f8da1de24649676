#!/usr/bin/env bash
# Builds the app and runs its tests against the local servers (Prosody and the backend stand-in):
# starts them, points the code's server names at this machine, and stops them at the end.
set -e
cd "$(dirname "$0")/.."
bash servers/start.sh
trap 'bash servers/stop.sh' EXIT
mvn -B test "-Dlocal.servers=-Djdk.net.hosts.file=$PWD/servers/hosts -Djavax.net.ssl.trustStore=$PWD/target/servers/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit" "$@"
