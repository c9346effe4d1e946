/*
 * Round-trips a long text and a file through EncryptionService with one RSA key pair. It checks
 * that the output is a whole number of 256-byte blocks and that decryption gives back the exact
 * input.
 */
package com.dalsadex.pki.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptionServiceTest {

	@Test
	void roundTripsLongTextsAndFilesBlockByBlock(@TempDir Path dir) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();

		// 1000 characters, many of them multi-byte in UTF-8, are too long for one RSA block, so
		// the text has to be split.
		String text = "Grüße, नमस्ते € ".repeat(63).substring(0, 1000);
		byte[] enc = EncryptionService.encryptString(text, pair.getPublic());
		// A 2048-bit key gives 256-byte cipher blocks.
		assertEquals(0, enc.length % 256);
		assertEquals(text, EncryptionService.decryptString(enc, pair.getPrivate()));

		byte[] data = new byte[5 * 1024];
		new Random(7).nextBytes(data);
		Path plain = Files.write(dir.resolve("plain.bin"), data);
		Path encFile = dir.resolve("plain.enc");
		Path out = dir.resolve("plain.out");
		EncryptionService.encryptAndWriteToFile(plain.toString(), pair.getPublic(), encFile.toString());
		// 5120 bytes at 245 per block need 21 blocks (20 × 245 = 4900 is too few), and 21 × 256
		// gives 5376 bytes.
		assertEquals((5 * 1024 + 244) / 245 * 256, Files.size(encFile));
		EncryptionService.decryptAndWriteToFile(encFile.toString(), pair.getPrivate(), out.toString());
		assertArrayEquals(data, Files.readAllBytes(out));
	}
}
