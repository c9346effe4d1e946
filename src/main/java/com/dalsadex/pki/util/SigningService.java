package com.dalsadex.pki.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 * Detached SHA1withRSA signatures of text, files and URL content (the callers
 * Base64 the returned bytes; verify takes that Base64), and files signed in
 * attached mode. The sign and verify helpers here also serve
 * SigningServiceSHA2.
 */
public class SigningService {

	static final String SHA1_WITH_RSA = "SHA1withRSA";

	private SigningService() {
	}

	public static byte[] signString(PrivateKey key, String text) throws GeneralSecurityException, IOException {
		return sign(SHA1_WITH_RSA, key, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static boolean verifyString(PublicKey key, String signature, String text)
			throws GeneralSecurityException, IOException {
		return verify(SHA1_WITH_RSA, key, signature, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static byte[] signFileAsStream(PrivateKey key, String file) throws GeneralSecurityException, IOException {
		// The opened stream goes to sign, which closes it.
		return sign(SHA1_WITH_RSA, key, PrivilagedFunctions.getFileInputStream(file));
	}

	public static boolean verifyFile(PublicKey key, String signature, String file)
			throws GeneralSecurityException, IOException {
		return verify(SHA1_WITH_RSA, key, signature, PrivilagedFunctions.getFileInputStream(file));
	}

	public static byte[] signDataFromURL(PrivateKey key, String url) throws GeneralSecurityException, IOException {
		return sign(SHA1_WITH_RSA, key, PrivilagedFunctions.getInputStreamFromURL(url));
	}

	public static boolean verifyDataFromHttpURL(PublicKey key, String signature, String url)
			throws GeneralSecurityException, IOException {
		return verify(SHA1_WITH_RSA, key, signature, PrivilagedFunctions.getInputStreamFromURL(url));
	}

	/** Writes file + ".sig": the file signed in attached mode (CMS), SHA1withRSA. */
	public static void signFileInAttachedMode(String file, PrivateKey key, X509Certificate cert) throws IOException {
		// The output name is always file + ".sig", and an existing file there is overwritten.
		if (!SigningServiceAttachMode3.signFileAttachedMode(file, key, cert, file + ".sig", SHA1_WITH_RSA, null)) {
			throw new IOException("Unable to sign " + file + " in attached mode");
		}
	}

	/**
	 * The content of a file signed in attached mode when the signature verifies
	 * with the certificate inside, else null.
	 */
	public static byte[] verifyFileSignedInAttachedMode(String signedFile) {
		try {
			return SigningServiceAttachMode3.verify(
					SigningServiceAttachMode3.read(PrivilagedFunctions.getFileInputStream(signedFile)));
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return null;
		}
	}

	/** Signs everything in, then closes it. */
	static byte[] sign(String algorithm, PrivateKey key, InputStream in) throws GeneralSecurityException, IOException {
		// Takes ownership of in and closes it, so callers pass freshly opened streams.
		try (InputStream is = in) {
			Signature sig = Signature.getInstance(algorithm);
			sig.initSign(key);
			update(sig, is);
			return sig.sign();
		}
	}

	/** Checks the Base64 signature over everything in, then closes it. */
	static boolean verify(String algorithm, PublicKey key, String signature, InputStream in)
			throws GeneralSecurityException, IOException {
		try (InputStream is = in) {
			Signature sig = Signature.getInstance(algorithm);
			sig.initVerify(key);
			update(sig, is);
			// The signature arrives as Base64 and is decoded only after all data is read. Empty
			// input is still signed and verified.
			return sig.verify(Base64Service.decode(signature));
		}
	}

	private static void update(Signature sig, InputStream in) throws GeneralSecurityException, IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			sig.update(buf, 0, n);
		}
	}
}
