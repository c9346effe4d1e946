package com.dalsadex.pki.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of text.
 */
public class MsgDigestUtility {

	private MsgDigestUtility() {
	}

	/** Base64 of the SHA-1 digest of text.getBytes(). */
	public static String generateSHA1Hash(String text) throws NoSuchAlgorithmException {
		// getBytes() uses the platform charset, so non-ASCII text can hash differently between
		// machines.
		MessageDigest md = MessageDigest.getInstance("SHA1");
		return Base64Service.encode(md.digest(text.getBytes()));
	}
}
