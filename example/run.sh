#!/bin/bash
# Starts the ad-server stand-in on a local port, then runs the example app against it.
set -e
cd "$(dirname "$0")/.."
PORT=${1:-18080}
java stubs/adserver/AdServer.java "$PORT" stubs/adserver/data &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 2
mvn -q -B -Pexample test -Dpokkt.baseUrl="http://127.0.0.1:$PORT/api/"
