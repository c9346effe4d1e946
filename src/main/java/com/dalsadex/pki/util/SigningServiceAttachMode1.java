/*
 * Fixes the algorithm and the signing time for attached-mode CMS signatures and forwards every
 * call to SigningServiceAttachMode3. Signing calls pass ALGORITHM with a null date, so BC's
 * default signing-time attribute is removed. Verify and signer lookups need neither, because the
 * signed data carries its own algorithm and certificate, so they pass straight through.
 */
package com.dalsadex.pki.util;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Attached-mode signatures in SHA1withRSA without a signing time: the members
 * of SigningServiceAttachMode3 with those fixed.
 */
public class SigningServiceAttachMode1 {

	private static final String ALGORITHM = "SHA1withRSA";

	private SigningServiceAttachMode1() {
	}

	/**
	 * On any failure this prints the stack trace and returns false, and the whole file is read
	 * into memory before signing.
	 */
	public static boolean signFileAttachedMode(String file, PrivateKey key, X509Certificate cert, String destFile) {
		return SigningServiceAttachMode3.signFileAttachedMode(file, key, cert, destFile, ALGORITHM, null);
	}

	public static boolean signURLAttachedMode(String url, PrivateKey key, X509Certificate cert, String destFile) {
		return SigningServiceAttachMode3.signURLAttachedMode(url, key, cert, destFile, ALGORITHM, null);
	}

	/**
	 * Unlike the file and URL variants, failures surface here as exceptions; the result is the
	 * Base64 of the CMS data.
	 */
	public static String signStringAttachedMode(String text, PrivateKey key, X509Certificate cert) throws Exception {
		return SigningServiceAttachMode3.signStringAttachedMode(text, key, cert, ALGORITHM, null);
	}

	public static boolean verifyFileAttachedMode(String signedFile, String originalOutFile) {
		return SigningServiceAttachMode3.verifyFileAttachedMode(signedFile, originalOutFile);
	}

	public static boolean verifyURLAttachedMode(String url, String originalOutFile) {
		return SigningServiceAttachMode3.verifyURLAttachedMode(url, originalOutFile);
	}

	public static String verifyStringAttachedMode(String base64) {
		return SigningServiceAttachMode3.verifyStringAttachedMode(base64);
	}

	/**
	 * Returns the Base64 of the first signer's certificate, or null when the signed data does not
	 * hold it.
	 */
	public static String retrieveSigerFromAtModeFile(String file) throws Exception {
		return SigningServiceAttachMode3.retrieveSigerFromAtModeFile(file);
	}

	public static String retrieveSigerFromAtModeURL(String url) throws Exception {
		return SigningServiceAttachMode3.retrieveSigerFromAtModeURL(url);
	}

	public static String retrieveSigerFromAtModeFromBase64(String b64) throws Exception {
		return SigningServiceAttachMode3.retrieveSigerFromAtModeFromBase64(b64);
	}
}
