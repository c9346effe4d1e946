/*
 * Calls directly the code that Resource's request branches run. Private Resource helpers are
 * reached through reflection, PKICtrl does signing, encryption and salts, and PKICtrlPDF signs
 * PDFs, which the com.lowagie PDF classes then check. Each test builds a fresh PKICtrl with a
 * server date set. Any call that picks a certificate is preceded by Dialogs.press("OK"). The
 * results are checked against the key material of the signer and encrypt fixtures.
 */
package com.dalsadex.pki.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalsadex.ctrl.pki.Dialogs;
import com.dalsadex.ctrl.pki.PKICtrl;
import com.dalsadex.ctrl.pki.PKICtrlPDF;
import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.EncryptionService;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

/* Behind the licence gate: the calls Resource's branches make, on Resource's own helpers and on PKICtrl / PKICtrlPDF. */
class ResourceBranchesTest {

	/**
	 * Uses the pattern dd/MM/yyyy HH:mm Z, the same one ctrl() formats with. It is also passed as
	 * the date argument of signFileAttachedModeSHA2.
	 */
	private static final String DATE = "12/12/2026 10:00 +0530";

	private static PKICtrl ctrl() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		// Parses DATE and formats it again, so setServer_date gets the string exactly as
		// DateUtility renders it in that pattern.
		ctrl.setServer_date(DateUtility.getDateStringFromDate(DateUtility.getDateFromString(DATE), "dd/MM/yyyy HH:mm Z"));
		return ctrl;
	}

	private static PKICtrlPDF ctrlPDF() {
		PKICtrlPDF ctrlPDF = new PKICtrlPDF();
		// Unlike ctrl(), this uses the current clock rather than DATE.
		ctrlPDF.setServer_date(DateUtility.getDateStringFromDate(new Date(), "dd/MM/yyyy HH:mm Z"));
		return ctrlPDF;
	}

	/* A private helper of Resource, called as a branch calls it. */
	private static Object helper(String name, Object... args) throws Exception {
		// Matches on name and argument count only, not on parameter types, so args must suit the
		// first matching method found. Otherwise invoke throws IllegalArgumentException.
		for (Method m : Resource.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				// A new Resource is made for each call. An exception thrown inside the helper
				// arrives wrapped in InvocationTargetException.
				return m.invoke(new Resource(), args);
			}
		throw new NoSuchMethodException(name);
	}

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	private static String decrypt(String base64, KeyPair kp) throws Exception {
		// Undoes the base64 text encoding, then decrypts with the pair's private key. This opens
		// the parts that encryptDataNprocure addressed to a or b.
		return EncryptionService.decryptString(Base64Service.decode(base64), kp.getPrivate());
	}

	@Test
	void signDataSignsWithTheChosenCertificateAndListsItsDetails() throws Exception {
		String serial = Dialogs.serial("signer");
		PKICtrl ctrl = ctrl();
		Dialogs.press("OK");
		// Reading the list by the asserts below: 0 is the signature, 3 the serial, 8 the subject
		// DN, 10 the email, 12 the base64 certificate and 13 the class.
		List<?> signed = (List<?>) helper("SignText", "abc", ctrl, serial);
		String crt = Base64Service.encode(Dialogs.certificate("signer").getEncoded());
		// The signature is checked as SHA-2 against the public key taken from the certificate
		// string, not the key PKICtrl reports.
		assertTrue(ctrl.verifyTextSHA2("abc", (String) signed.get(0), ctrl.getPublicKeyStrFromCertStr(crt)));
		assertEquals(serial, signed.get(3));
		assertEquals("CN=Test Signer", signed.get(8));
		assertEquals("signer@example.com", signed.get(10));
		assertEquals(crt, signed.get(12));
		assertEquals("Class 3", signed.get(13));
	}

	@Test
	void encryptDataToTheOwnCertificateAndDecryptDataGiveTheTextAndTheCertificateBack() throws Exception {
		String serial = Dialogs.serial("encrypt");
		X509Certificate cert = Dialogs.certificate("encrypt");
		String crt = Base64Service.encode(cert.getEncoded());
		PKICtrl ctrl = ctrl();
		Dialogs.press("OK");
		// With an empty key argument, index 3 comes back as the serial of the certificate chosen
		// in the dialog.
		List<?> enc = (List<?>) helper("encryptData", "secret text", "", ctrl);
		assertEquals(serial, enc.get(3));
		// decryptData, as MapEncryptCer reads it: validTo at 7, thumbprint at 11, certificate at 12
		List<?> dec = (List<?>) helper("decryptData", enc.get(0), ctrl);
		assertEquals("secret text", dec.get(0));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(cert.getNotAfter()), dec.get(7));
		assertEquals(ctrl.getThumbprintFromCertStr(crt), dec.get(11));
		assertEquals(crt, dec.get(12));
		// encryptAnyData to the own certificate (y) and to a given key (n); decryptAnyData on the list
		String pub = ctrl.getClientPublicKeyString();
		ArrayList<String> list = new ArrayList<>(List.of(ctrl.encryptAnyText("one", "", serial, "y"),
				ctrl.encryptAnyText("two", pub, serial, "n")));
		assertEquals(List.of("one", "two"), ctrl.decryptAnyText(list, serial));
	}

	@Test
	void encryptDataNprocureEncryptsEachSaltToItsKeysAndTheJoinedSaltsToTheOwnCertificate() throws Exception {
		KeyPair a = rsa();
		KeyPair b = rsa();
		ArrayList<String> primary = new ArrayList<>(List.of(Base64Service.encode(a.getPublic().getEncoded()),
				Base64Service.encode(b.getPublic().getEncoded())));
		// secondary is primary reversed, so each salt also goes to the other key, and the asserts
		// can tell the primary parts from the secondary ones.
		ArrayList<String> secondary = new ArrayList<>(List.of(primary.get(1), primary.get(0)));
		String serial = Dialogs.serial("encrypt");
		PKICtrl ctrl = ctrl();
		Dialogs.press("OK");
		// With a count of 2, five parts come back. Parts 0 and 1 hold salt0 for a and salt1 for b.
		// Parts 2 and 3 hold salt0 for b and salt1 for a. Part 4 holds both salts, joined, for the
		// own certificate.
		ArrayList<String> parts = ctrl.encryptDataNprocure(2, primary, secondary, serial, ctrl);
		assertEquals(5, parts.size());
		String salt0 = decrypt(parts.get(0), a);
		String salt1 = decrypt(parts.get(1), b);
		assertEquals(salt0, decrypt(parts.get(2), b));
		assertEquals(salt1, decrypt(parts.get(3), a));
		// The salts are joined in order, salt0 then salt1, with no separator between them.
		assertEquals(salt0 + salt1, ctrl.decryptText(parts.get(4)));
	}

	@Test
	void symmetricBranchesEncryptTextAndFormsWithASalt() throws Exception {
		PKICtrl ctrl = ctrl();
		// getSaltString(8, 5) gives five salts of eight characters each.
		ArrayList<String> salts = ctrl.getSaltString(8, 5);
		assertEquals(5, salts.size());
		for (String s : salts)
			assertTrue(s.matches("[A-NPR-Z1-9a-npr-z]{8}"), s);
		String keyVal = salts.get(0);

		// The text is trimmed before encrypt, so the round trip gives it back without the spaces.
		String enc = ctrl.encrypt(" form text ".trim(), keyVal);
		assertEquals("form text", ctrl.decrypt(enc, keyVal));
		Map<String, String> form = Map.of("name", "Asha", "pan", "AAAPA1234A");
		Map<String, String> encForm = ctrl.encryptMap(form, keyVal);
		// Each map value is encrypted on its own, and the equality shows that encrypt gives the
		// same output for the same text and key.
		assertEquals(ctrl.encrypt("Asha", keyVal), encForm.get("name"));
		assertEquals(form, ctrl.decryptMap(encForm, keyVal));
	}

	@Test
	void signFileBase64StringInAttachedModeAndVerifyFileBase64StringGiveTheFileBack() throws Exception {
		byte[] content = "attached mode content".getBytes(StandardCharsets.UTF_8);
		PKICtrl ctrl = ctrl();
		// Passing the same name to createTempFile gives the same path again, which the verify step
		// below relies on to write org back.
		String org = ctrl.createTempFile("ResourceBranchesTest.txt");
		String sig = ctrl.createTempFile("ResourceBranchesTest.txt.sig");
		Files.write(Path.of(org), content);
		Dialogs.press("OK");
		assertTrue(ctrl.signFileAttachedModeSHA2(org, sig, DATE, Dialogs.serial("signer")));
		// Deleting the original means the read below proves that the verify step wrote the content
		// back.
		Files.delete(Path.of(org));
		// A fresh PKICtrl does the verifying, so verification needs no state from the signing
		// instance.
		assertTrue(ctrl().verifyFileAttachedModeSHA2(sig, ctrl.createTempFile("ResourceBranchesTest.txt")));
		assertArrayEquals(content, Files.readAllBytes(Path.of(org)));
		// The files from createTempFile lie outside @TempDir, so they are removed here.
		for (String f : new String[] { org, sig })
			Files.deleteIfExists(Path.of(f));
	}

	@Test
	void base64PdfBranchesWriteSignedPdfsThatOpenPdfVerifies(@TempDir Path dir) throws Exception {
		// Builds a one-paragraph PDF in memory. The test signs the same bytes once from a file and
		// once as base64.
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, pdf);
		doc.open();
		doc.add(new Paragraph("A document to sign"));
		doc.close();

		// base64PDFSignfile
		String original = Files.write(dir.resolve("original.pdf"), pdf.toByteArray()).toString();
		String fileSavePath = dir.resolve("signed.pdf").toString();
		Dialogs.press("OK");
		// signPDFFile returns the save path it was given.
		assertEquals(fileSavePath, ctrlPDF().signPDFFile(original, fileSavePath, "500,10,585,80", "1"));
		assertSignedBySigner(fileSavePath);

		// base64Signfile
		Dialogs.press("OK");
		// The PDF is passed as base64 with the signer's serial. The result is a path, since
		// assertSignedBySigner opens it as a file.
		String signed = ctrlPDF().signPDFFileBase64(Base64Service.encode(pdf.toByteArray()), "100,10,200,50", "1",
				Dialogs.serial("signer"));
		assertSignedBySigner(signed);
	}

	private static void assertSignedBySigner(String file) throws Exception {
		PdfReader reader = new PdfReader(file);
		AcroFields fields = reader.getAcroFields();
		// Exactly one signature field must be present in the signed PDF.
		assertEquals(1, fields.getSignatureTypes().size());
		for (String name : fields.getSignatureTypes().keySet()) {
			PdfPKCS7 pk7 = fields.verifySignature(name);
			assertTrue(pk7.verify());
			// Also fails if anything was appended to the file after it was signed.
			assertTrue(fields.signatureCoversWholeDocument(name));
			// The embedded signing certificate must be the one the dialog offered as signer.
			assertEquals(Dialogs.certificate("signer"), pk7.getSigningCertificate());
		}
		reader.close();
	}

	@Test
	void base64EncryptfileEncryptsTheDecodedFileToTheGivenKey(@TempDir Path dir) throws Exception {
		KeyPair kp = rsa();
		byte[] content = "file to encrypt".getBytes(StandardCharsets.UTF_8);
		String dest = dir.resolve("data.enc").toString();
		// The file name comes from Resource's own baseFileName, as the branch derives it. Its
		// value is not asserted.
		String fileName = (String) helper("baseFileName", dest);
		assertEquals(dest, ctrl().encryptFileToFileBase64(Base64Service.encode(content), fileName, dest,
				Base64Service.encode(kp.getPublic().getEncoded())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = Files.newInputStream(Path.of(dest))) {
			// Reading the file back with decryptStream and the private key must give the original
			// bytes.
			EncryptionService.decryptStream(in, kp.getPrivate(), out);
		}
		assertArrayEquals(content, out.toByteArray());
	}
}
