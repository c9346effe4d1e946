#!/bin/sh
# Makes stubs/token.p12 (password changeit): the test DSC token served by stubs.mscapi.WindowsMyProvider.
# Root CA -> sub-CA -> two user certificates (alias "signer": signing, alias "encrypt": encryption),
# each RSA 2048, valid 2020-01-01 to 2045-12-31, users with Class 3 policy (2.16.356.100.2.3),
# a CRL distribution point and an email altName. Each alias holds its key and its full chain
# (user, sub-CA, root). Needs openssl 3 and keytool; temporary files go to a temp dir.
set -e
cd "$(dirname "$0")"
PW=changeit
T=$(mktemp -d)
trap 'rm -rf "$T"' EXIT

cat > "$T/ca.cnf" <<CNF
[ca]
default_ca = test_ca
[test_ca]
database = $T/index.txt
new_certs_dir = $T
default_md = sha256
policy = any_dn
unique_subject = no
rand_serial = yes
[any_dn]
commonName = supplied
organizationName = optional
countryName = optional
[v3_ca]
basicConstraints = critical, CA:true
keyUsage = critical, keyCertSign, cRLSign
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
[v3_signer]
basicConstraints = CA:false
keyUsage = critical, digitalSignature, nonRepudiation
certificatePolicies = 2.16.356.100.2.3
crlDistributionPoints = URI:http://localhost:8089/crl/test-sub-ca.crl
subjectAltName = email:signer@example.com
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
[v3_encrypt]
basicConstraints = CA:false
keyUsage = keyEncipherment, dataEncipherment
certificatePolicies = 2.16.356.100.2.3
crlDistributionPoints = URI:http://localhost:8089/crl/test-sub-ca.crl
subjectAltName = email:encrypt@example.com
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
CNF
touch "$T/index.txt"

# issue NAME SUBJECT ISSUER EXTENSIONS: new RSA key and request, certificate signed by ISSUER
# (ISSUER "self": self-signed). Subject given C first, so Java shows it as "CN=..., O=..., C=IN".
issue() {
	openssl req -new -newkey rsa:2048 -nodes -keyout "$T/$1.key" -out "$T/$1.csr" -subj "$2" 2>/dev/null
	if [ "$3" = self ]; then
		set -- "$1" "$2" "$1" "$4" -selfsign
	else
		set -- "$1" "$2" "$3" "$4" -cert "$T/$3.crt"
	fi
	openssl ca -batch -config "$T/ca.cnf" -preserveDN -notext -in "$T/$1.csr" -keyfile "$T/$3.key" "$5" ${6:+"$6"} \
		-startdate 20200101000000Z -enddate 20451231235959Z -extensions "$4" -out "$T/$1.crt"
}
issue root "/C=IN/O=Test Org/CN=Test Root CA" self v3_ca
issue subca "/C=IN/O=Test Org/CN=Test Sub CA" root v3_ca
issue signer "/C=IN/O=Test Org/CN=Test Signer" subca v3_signer
issue encrypt "/C=IN/O=Test Org/CN=Test Encrypt" subca v3_encrypt
cat "$T/subca.crt" "$T/root.crt" > "$T/chain.pem"

# one PKCS#12 per user (OpenSSL 3 defaults: AES-256-CBC), merged into token.p12 under aliases signer, encrypt
rm -f token.p12
for u in signer encrypt; do
	openssl pkcs12 -export -name "$u" -inkey "$T/$u.key" -in "$T/$u.crt" -certfile "$T/chain.pem" \
		-passout "pass:$PW" -out "$T/$u.p12"
	keytool -importkeystore -noprompt -srckeystore "$T/$u.p12" -srcstoretype PKCS12 -srcstorepass "$PW" \
		-destkeystore token.p12 -deststoretype PKCS12 -deststorepass "$PW"
done
keytool -list -keystore token.p12 -storepass "$PW"
