package com.dalsadex.pki.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

/**
 * RSA encryption with a certificate's keys (RSA/ECB/PKCS1Padding, no provider
 * named, so a token's key stays in its own provider). Input longer than one
 * block is processed block by block: key size - 11 bytes in, key size out.
 */
public class EncryptionService {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/** Bytes PKCS#1 v1.5 padding adds to each block. */
	private static final int PADDING_BYTES = 11;

	private EncryptionService() {
	}

	/**
	 * Output is one key-size block per 245 or fewer UTF-8 bytes, e.g. 600 bytes of text give three
	 * blocks.
	 */
	public static byte[] encryptString(String text, PublicKey key) throws GeneralSecurityException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		crypt(Cipher.ENCRYPT_MODE, key, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), out);
		return out.toByteArray();
	}

	public static String decryptString(byte[] data, PrivateKey key) throws GeneralSecurityException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		crypt(Cipher.DECRYPT_MODE, key, new ByteArrayInputStream(data), out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static byte[] encryptFileGetBytes(String file, PublicKey key) throws GeneralSecurityException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = PrivilagedFunctions.getFileInputStream(file)) {
			crypt(Cipher.ENCRYPT_MODE, key, in, out);
		}
		return out.toByteArray();
	}

	public static void encryptAndWriteToFile(String file, PublicKey key, String toFile)
			throws GeneralSecurityException, IOException {
		try (InputStream in = PrivilagedFunctions.getFileInputStream(file);
				OutputStream out = PrivilagedFunctions.getFileOutputStream(toFile)) {
			crypt(Cipher.ENCRYPT_MODE, key, in, out);
		}
	}

	public static byte[] encryptURLToBytes(String url, PublicKey key) throws GeneralSecurityException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = PrivilagedFunctions.getInputStreamFromURL(url)) {
			crypt(Cipher.ENCRYPT_MODE, key, in, out);
		}
		return out.toByteArray();
	}

	public static void encryptURLToFile(String url, PublicKey key, String toFile)
			throws GeneralSecurityException, IOException {
		try (InputStream in = PrivilagedFunctions.getInputStreamFromURL(url);
				OutputStream out = PrivilagedFunctions.getFileOutputStream(toFile)) {
			crypt(Cipher.ENCRYPT_MODE, key, in, out);
		}
	}

	public static void decryptAndWriteToFile(String file, PrivateKey key, String toFile)
			throws GeneralSecurityException, IOException {
		try (InputStream in = PrivilagedFunctions.getFileInputStream(file);
				OutputStream out = PrivilagedFunctions.getFileOutputStream(toFile)) {
			crypt(Cipher.DECRYPT_MODE, key, in, out);
		}
	}

	/** Decrypts the URL's content into out, and closes out. */
	public static void decryptURLDataToStream(String url, PrivateKey key, OutputStream out)
			throws GeneralSecurityException, IOException {
		// Listing out as a resource makes this method close the caller's stream, even on failure.
		try (OutputStream o = out; InputStream in = PrivilagedFunctions.getInputStreamFromURL(url)) {
			crypt(Cipher.DECRYPT_MODE, key, in, o);
		}
	}

	/** Decrypts in into out and flushes out; the caller closes both. */
	public static void decryptStream(InputStream in, PrivateKey key, OutputStream out)
			throws GeneralSecurityException, IOException {
		crypt(Cipher.DECRYPT_MODE, key, in, out);
		out.flush();
	}

	/** Encrypts or decrypts in to out, one RSA block at a time. */
	private static void crypt(int mode, Key key, InputStream in, OutputStream out)
			throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		int keyBytes;
		if (key instanceof RSAKey) {
			// Round bits up to bytes: a 2047-bit modulus still gives 256.
			keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		} else {
			// a token key without a readable modulus: the cipher's block size
			keyBytes = cipher.getOutputSize(0);
		}
		// Encryption reads key size - 11 plaintext bytes per block, e.g. 245 for a 2048-bit key
		// (256 bytes). Decryption reads whole 256-byte ciphertext blocks, so the input length must
		// be a multiple of the key size.
		int blockBytes = (mode == Cipher.ENCRYPT_MODE) ? keyBytes - PADDING_BYTES : keyBytes;
		byte[] block = new byte[blockBytes];
		int n;
		// readNBytes fills the block unless the stream ends, so only the last block can be short.
		// A plain read could split a ciphertext block and make decryption fail. Empty input gives
		// empty output.
		while ((n = in.readNBytes(block, 0, blockBytes)) > 0) {
			out.write(cipher.doFinal(block, 0, n));
		}
	}
}
