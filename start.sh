#!/usr/bin/env bash
# Starts the program: the gateway stand-in on 127.0.0.1:8086, then the app in its host
# Robolectric at its launcher activity, as Android starts it; the screen is saved to
# target/launcher.png. The app keeps its addresses: the JDK's proxy setting points them here.
set -euo pipefail
cd "$(dirname "$0")"
port=${GATEWAY_PORT:-8086}
mvn -q test-compile
mvn -q exec:java -Dexec.mainClass=gateway.GatewayServer -Dexec.classpathScope=compile -Dexec.args="$port" &
gateway=$!
trap 'kill $gateway 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null; do sleep 1; done
mvn -q surefire:test -Dtest=LauncherStartTest \
    -Dgateway.args="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port"
echo "The launcher screen: target/launcher.png"
