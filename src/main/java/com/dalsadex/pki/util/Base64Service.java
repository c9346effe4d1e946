package com.dalsadex.pki.util;

import java.util.Base64;

/**
 * Base64 and hex text forms of byte arrays.
 */
public class Base64Service {

	private Base64Service() {
	}

	/** Standard Base64, no line breaks. */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Decodes standard Base64, ignoring whitespace and line breaks; null for null. */
	public static byte[] decode(String data) {
		if (data == null) {
			return null;
		}
		// Whitespace is removed first because the basic decoder rejects it. Any other non-Base64
		// character still throws IllegalArgumentException.
		return Base64.getDecoder().decode(data.replaceAll("\\s", ""));
	}

	/** The bytes from off as two-digit lowercase hex, separated by single spaces. */
	public static String convertToString(byte[] b, int off) {
		StringBuilder sb = new StringBuilder();
		// An off at or past the end gives "".
		for (int i = off; i < b.length; i++) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// The mask stops negative bytes from widening, so -1 prints "ff". For example {0x01,
			// (byte) 0xAB} gives "01 ab".
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}
}
