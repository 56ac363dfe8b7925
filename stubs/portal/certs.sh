#!/bin/sh
# Creates the TLS material for the Portal stub (stubs/portal/Portal.java):
#   <outdir>/server.p12      keystore with the server key and self-signed certificate (alias portal)
#   <outdir>/portal.crt      that certificate (PEM), e.g. for curl --cacert
#   <outdir>/truststore.p12  truststore holding that certificate as a trusted entry
# All passwords are "changeit". Does nothing if <outdir>/truststore.p12 already exists.
# Usage: sh stubs/portal/certs.sh <outdir>
set -eu

if [ $# -ne 1 ]; then
    echo "usage: sh $0 <outdir>" >&2
    exit 2
fi
out=$1

if [ -f "$out/truststore.p12" ]; then
    echo "$out/truststore.p12 already exists"
    exit 0
fi

mkdir -p "$out"
rm -f "$out/server.p12" "$out/portal.crt" "$out/truststore.p12.tmp"

keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=portal.example, O=Portal stub" \
    -ext SAN=dns:portal.example,dns:member-portal.example,dns:service.example,dns:soap-service.example,dns:app-content.example,dns:localhost,ip:127.0.0.1 \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit

keytool -exportcert -rfc -alias portal -file "$out/portal.crt" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit

# Written under a temporary name so that a failed run leaves no truststore and is redone next time.
keytool -importcert -noprompt -alias portal -file "$out/portal.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12.tmp" -storepass changeit
mv "$out/truststore.p12.tmp" "$out/truststore.p12"

echo "created $out/server.p12, $out/portal.crt and $out/truststore.p12"
