#!/usr/bin/env bash
# Starts the stub club server (stubs/ClubServer.java, the stand-in for the club's servers) on
# 127.0.0.1:443, waits until it answers, runs the command it is given, then stops the server.
# On first use it makes the server's TLS key (keytool) and a trust store, the JDK's cacerts plus
# the server's certificate, that the test JVM is given (pom.xml, stub.jvm).
set -euo pipefail
cd "$(dirname "$0")/.."
TLS=stubs/tls
if [ ! -f "$TLS/truststore.jks" ]; then
    mkdir -p "$TLS"
    rm -f "$TLS"/*
    names=$(awk '!/^#/ && NF == 2 {printf "%sdns:%s", sep, $2; sep=","}' stubs/hosts)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=club.mall.example" \
        -ext "SAN=$names,ip:127.0.0.1" -keystore "$TLS/server.jks" -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias stub -keystore "$TLS/server.jks" -storepass changeit -file "$TLS/stub.cer"
    cacerts="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts"
    cp "$cacerts" "$TLS/truststore.jks"
    chmod u+w "$TLS/truststore.jks"
    keytool -importcert -noprompt -alias club-stub -file "$TLS/stub.cer" -keystore "$TLS/truststore.jks" -storepass changeit
fi

java stubs/ClubServer.java "$TLS/server.jks" changeit > "$TLS/server.log" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 1 120); do
    if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then break; fi
    kill -0 $SERVER 2>/dev/null || { cat "$TLS/server.log"; exit 1; }
    sleep 0.5
done
"$@"
