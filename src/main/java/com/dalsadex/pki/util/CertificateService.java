package com.dalsadex.pki.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads certificates, generates key pairs and reads the user's certificate
 * store.
 */
public class CertificateService {

	/** The user's certificate store (Windows "MY"; a token's certificates show there). */
	private static final String KEYSTORE_TYPE = "Windows-MY";

	private CertificateService() {
	}

	/** A certificate from Base64 DER. */
	public static X509Certificate loadCertificateFromBase64(String certStr) throws CertificateException {
		// A null string decodes to null, which throws when the stream is built.
		return loadCertificateFromBytes(Base64Service.decode(certStr));
	}

	/** A certificate from DER; bytes after the first certificate are ignored. */
	public static X509Certificate loadCertificateFromBytes(byte[] certBytes) throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
	}

	public static KeyPair generateKeyPair(String algorithm, int size) throws NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
		// For RSA the size is the modulus length in bits, for example 2048. A size the provider
		// does not support throws.
		kpg.initialize(size);
		return kpg.generateKeyPair();
	}

	/** The user's certificate store, loaded. */
	public static KeyStore getKeyStore()
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		// This type comes from the Windows-only SunMSCAPI provider. On other systems getInstance
		// throws KeyStoreException.
		KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
		// This store takes no stream or password; loading reads the system store as it is at that
		// moment.
		ks.load(null, null);
		return ks;
	}

	/** Alias to X509Certificate for every entry holding one, in store order. */
	public static Map<String, X509Certificate> getCertsFromKeystore(KeyStore ks) throws KeyStoreException {
		// The LinkedHashMap keeps the enumeration order. Entries without a certificate, such as
		// secret keys, are left out.
		Map<String, X509Certificate> certs = new LinkedHashMap<String, X509Certificate>();
		Enumeration<String> aliases = ks.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			Certificate cert = ks.getCertificate(alias);
			if (cert instanceof X509Certificate) {
				certs.put(alias, (X509Certificate) cert);
			}
		}
		return certs;
	}
}
