/*
 * Signs and verifies text, file and URL content with SHA256withRSA by handing each input as a
 * stream to SigningService's package-private sign and verify helpers, which read the stream to its
 * end and close it. Signing returns the raw signature bytes, while verification takes the
 * signature in Base64, so callers encode between the two calls.
 */
package com.dalsadex.pki.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Detached SHA256withRSA signatures: SigningService's members with the suffix
 * SHA2, through the same helpers.
 */
public class SigningServiceSHA2 {

	/**
	 * The JCA Signature algorithm name passed to every helper call in this class.
	 */
	static final String SHA256_WITH_RSA = "SHA256withRSA";

	private SigningServiceSHA2() {
	}

	/**
	 * The text is signed as its UTF-8 bytes, so verifyStringSHA2 must get the identical string for
	 * the check to pass.
	 */
	public static byte[] signStringSHA2(PrivateKey key, String text) throws GeneralSecurityException, IOException {
		return SigningService.sign(SHA256_WITH_RSA, key,
				new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static boolean verifyStringSHA2(PublicKey key, String signature, String text)
			throws GeneralSecurityException, IOException {
		return SigningService.verify(SHA256_WITH_RSA, key, signature,
				new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static byte[] signFileAsStreamSHA2(PrivateKey key, String file) throws GeneralSecurityException, IOException {
		return SigningService.sign(SHA256_WITH_RSA, key, PrivilagedFunctions.getFileInputStream(file));
	}

	public static boolean verifyFileSHA2(PublicKey key, String signature, String file)
			throws GeneralSecurityException, IOException {
		return SigningService.verify(SHA256_WITH_RSA, key, signature, PrivilagedFunctions.getFileInputStream(file));
	}

	public static byte[] signDataFromURLSHA2(PrivateKey key, String url) throws GeneralSecurityException, IOException {
		return SigningService.sign(SHA256_WITH_RSA, key, PrivilagedFunctions.getInputStreamFromURL(url));
	}

	/**
	 * The URL is opened through PrivilagedFunctions, so a malformed or unreachable one throws
	 * IOException instead of returning false.
	 */
	public static boolean verifyDataFromHttpURLSHA2(PublicKey key, String signature, String url)
			throws GeneralSecurityException, IOException {
		return SigningService.verify(SHA256_WITH_RSA, key, signature, PrivilagedFunctions.getInputStreamFromURL(url));
	}
}
