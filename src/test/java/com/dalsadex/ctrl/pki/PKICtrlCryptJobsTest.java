/*
 * Round-trips PKICtrl's encryption jobs against the token's encrypt certificate. Text, files and
 * URLs are encrypted to a Base64 public key and decrypted with the token's own key. It also covers
 * map encryption by serial, the split scheme that spreads parts over salts, and the rules that
 * reject password keys. Dialogs.press is called just before the first call that uses the token, so
 * that call's certificate dialog gets its answer.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalsadex.pki.util.Base64Service;

class PKICtrlCryptJobsTest {

	@TempDir
	Path dir;

	/**
	 * Base64 of the DER SubjectPublicKeyInfo from getEncoded, the key form that encryptText takes.
	 */
	private static String publicKey(String alias) throws Exception {
		return Base64Service.encode(Dialogs.certificate(alias).getPublicKey().getEncoded());
	}

	@Test
	void encryptsToAGivenKeyAndDecryptsWithTheOwnCertificate() throws Exception {
		String pub = publicKey("encrypt");
		PKICtrl ctrl = new PKICtrl();
		String enc = ctrl.encryptText("secret", pub);
		// The press comes after encrypting and before the first decryption, the step expected to
		// open the certificate dialog.
		Dialogs.press("OK");
		assertEquals("secret", ctrl.decryptTextMap(enc, "Class 3"));
		assertEquals("secret", ctrl.decryptText(enc));
		// Text encrypted to the signer key cannot be opened with the encrypt key, and decryptText
		// is expected to return null rather than throw.
		assertNull(ctrl.decryptText(ctrl.encryptText("secret", publicKey("signer"))));

		Path file = Files.writeString(dir.resolve("plain.txt"), "file content");
		String url = file.toUri().toString();
		assertEquals("file content", ctrl.decryptText(ctrl.encryptFile(file.toString(), pub)));
		assertEquals("file content", ctrl.decryptText(ctrl.encryptURLData(url, pub)));
		Path encFile = dir.resolve("file.enc");
		Path out = dir.resolve("file.out");
		// The methods that write to a file return the output path. The argument order differs
		// between methods: encryptFileToFile takes the key before the output path, while
		// encryptURLToFile takes it after.
		assertEquals(encFile.toString(), ctrl.encryptFileToFile(file.toString(), pub, encFile.toString()));
		assertEquals(out.toString(), ctrl.decryptFileToFile(encFile.toString(), out.toString()));
		assertEquals("file content", Files.readString(out));
		Path encUrl = dir.resolve("url.enc");
		Path urlOut = dir.resolve("url.out");
		assertEquals(encUrl.toString(), ctrl.encryptURLToFile(url, encUrl.toString(), pub));
		assertEquals(urlOut.toString(), ctrl.decryptURLToLocalFile(encUrl.toUri().toString(), urlOut.toString()));
		assertEquals("file content", Files.readString(urlOut));
	}

	@Test
	void encryptsMapsToTheOwnCertificate() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		Map<String, String> values = Map.of("name", "Asha", "pan", "ABCDE1234F");
		Dialogs.press("OK");
		// A HashMap copy is passed because Map.of gives an immutable map.
		Map<String, String> enc = ctrl.encryptMapDSC(new HashMap<>(values), Dialogs.serial("encrypt"));
		// Encrypting by serial is expected to also set the client public key to the one of the
		// encrypt certificate.
		assertEquals(publicKey("encrypt"), ctrl.getClientPublicKeyString());
		assertNotEquals("Asha", enc.get("name"));
		assertEquals(values, ctrl.decryptMapDSC(enc));
	}

	@Test
	void splitsNprocureDataOverTheSalts() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		ArrayList<String> salts = ctrl.getSaltString(4, 2);
		ArrayList<String> parts = new ArrayList<>(List.of("p0", "p1", "p2", "p3"));
		Dialogs.press("OK");
		ArrayList<String> split = ctrl.encryptDataNprocure(parts, salts);
		// Four parts over two salts give four ciphertexts plus the public key. Part i uses salt i
		// % 2, so p3 uses salts.get(1).
		assertEquals(5, split.size());
		for (int i = 0; i < 4; i++)
			assertEquals(parts.get(i), ctrl.decrypt(split.get(i), salts.get(i % 2)));
		assertEquals(publicKey("encrypt"), split.get(4));

		ArrayList<String> rsa = new ArrayList<>(List.of(ctrl.encryptText("s1", split.get(4)),
				ctrl.encryptText("s2", split.get(4))));
		// Strings encrypted to the returned public key are expected to decrypt in their original
		// order.
		assertEquals(List.of("s1", "s2"), ctrl.decryptDataNprocure(rsa, Dialogs.serial("encrypt")));
	}

	@Test
	void refusesShortOrSpacedBlowfishKeysAndMismatchedNprocureKeys() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		String enc = ctrl.encrypt("hello", "key123");
		// A two-character key and a key containing a space both make encrypt and decrypt return
		// null, while the six-character key123 works.
		assertNull(ctrl.encrypt("hello", "ab"));
		assertNull(ctrl.encrypt("hello", "key 123"));
		assertNull(ctrl.decrypt(enc, "ab"));
		assertNull(ctrl.decrypt(enc, "key 123"));

		ArrayList<String> keys = new ArrayList<>(List.of(publicKey("encrypt"), publicKey("encrypt"),
				publicKey("encrypt")));
		// Three public keys against a split count of two is expected to throw the exact message
		// checked below.
		Exception e = assertThrows(Exception.class, () -> ctrl.encryptDataNprocure(2, keys, new ArrayList<>(),
				Dialogs.serial("encrypt"), ctrl));
		assertEquals("public key is not size of split criteria", e.getMessage());
	}
}
