#!/usr/bin/env bash
# Test build step (run by Maven in generate-test-resources): the TLS key of the city BIS's
# stand-in server (stubs/server) for bus.changwon.go.kr, and a trust store holding its certificate,
# which the tests' JVM trusts. Made fresh on each build; nothing of it is committed.
set -euo pipefail
cd "$(dirname "$0")/.."

d=target/stub-tls
rm -rf "$d"
mkdir -p "$d"
keytool -genkeypair -keystore "$d/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias bis -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=bus.changwon.go.kr -ext SAN=dns:bus.changwon.go.kr 2>/dev/null
keytool -exportcert -keystore "$d/server.p12" -storepass changeit -alias bis -file "$d/bis.crt" 2>/dev/null
keytool -importcert -noprompt -keystore "$d/trust.p12" -storetype PKCS12 -storepass changeit \
    -alias bis -file "$d/bis.crt" 2>/dev/null
