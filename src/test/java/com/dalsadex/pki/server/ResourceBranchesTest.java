package com.dalsadex.pki.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalsadex.ctrl.pki.Dialogs;
import com.dalsadex.ctrl.pki.PKICtrl;
import com.dalsadex.ctrl.pki.PKICtrlPDF;
import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.EncryptionService;
import com.dalsadex.pki.util.SigningServiceAttachMode3;
import com.dalsadex.pki.util.SigningServiceSHA2;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

/* The PKICtrl / PKICtrlPDF calls Resource's branches make behind the licence gate, as they make them. */
class ResourceBranchesTest {

	private static final String DATE = "12/12/2026 10:00 +0530";

	private static PKICtrl ctrl() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		ctrl.setServer_date(DateUtility.getDateStringFromDate(DateUtility.getDateFromString(DATE), "dd/MM/yyyy HH:mm Z"));
		return ctrl;
	}

	private static PKICtrlPDF ctrlPDF() {
		PKICtrlPDF ctrlPDF = new PKICtrlPDF();
		ctrlPDF.setServer_date(DateUtility.getDateStringFromDate(new Date(), "dd/MM/yyyy HH:mm Z"));
		return ctrlPDF;
	}

	private static KeyStore token() throws Exception {
		KeyStore ks = KeyStore.getInstance("Windows-My");
		ks.load(null, null);
		return ks;
	}

	/* The loop of decryptDataNprocure, encryptSymmetricData, encryptFormData and decryptSymmetricData. */
	private static String branchAlias(PKICtrl ctrl, KeyStore ks, String serialno) throws Exception {
		serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");
		for (Enumeration<String> en = ks.aliases(); en.hasMoreElements();) {
			String alias = en.nextElement();
			X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
			String found = ctrl.getSrNoFromCertStr(Base64Service.encode(cert.getEncoded())).replaceAll("[^a-zA-Z0-9_-]", "");
			if (found.equals(serialno) && CertVerificationService.certRootVerification(ks, alias))
				return alias;
		}
		return null;
	}

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	private static String decrypt(String base64, KeyPair kp) throws Exception {
		return EncryptionService.decryptString(Base64Service.decode(base64), kp.getPrivate());
	}

	@Test
	void signDataSignsWithTheChosenCertificateAndSignDataDotnetWithTheTokenKey() throws Exception {
		String serial = Dialogs.serial("signer");
		PKICtrl ctrl = ctrl();
		Dialogs.press("OK");
		String hash = ctrl.signTextSHA2("abc", serial);
		String crt = ctrl.getClientCertString();
		assertEquals(serial, ctrl.getSrNoFromCertStr(crt));
		assertEquals("Class 3", ctrl.getClassFromCertStr(crt));
		assertTrue(ctrl.getsubjectAlternativeName(crt).stream().anyMatch(l -> "signer@example.com".equals(l.get(1))));
		assertTrue(ctrl.verifyTextSHA2("abc", hash, ctrl.getPublicKeyStrFromCertStr(crt)));
		assertFalse(ctrl.verifyTextSHA2("abd", hash, ctrl.getPublicKeyStrFromCertStr(crt)));

		// signDataDotnet, isdialogshow false: its own loop over the store
		KeyStore ks = token();
		X509Certificate signer = null;
		String dotnetHash = null;
		for (Enumeration<String> en = ks.aliases(); en.hasMoreElements();) {
			String alias = en.nextElement();
			X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
			String certSerialNo = Base64Service.convertToString(cert.getSerialNumber().toByteArray(), 0).trim().replace(" ", "");
			if (certSerialNo.equals(serial.replaceAll("[^a-zA-Z0-9_-]", ""))) {
				assertTrue(CertVerificationService.certDateVerification(cert, DateUtility.getDateFromString(ctrl.getServer_date()))
						&& CertVerificationService.certChainVerification(ks, alias) && CertVerificationService.certClassVerification(cert)
						&& CertVerificationService.certCAVerification(ks, alias) && CertVerificationService.certIssuerVerification(cert));
				assertTrue(CertVerificationService.certRootVerification(ks, alias));
				dotnetHash = Base64Service.encode(SigningServiceSHA2.signStringSHA2((PrivateKey) ks.getKey(alias, null), "abc"));
				signer = cert;
				break;
			}
		}
		assertEquals(Dialogs.certificate("signer"), signer);
		assertTrue(SigningServiceSHA2.verifyStringSHA2(signer.getPublicKey(), dotnetHash, "abc"));
	}

	@Test
	void encryptDataToTheOwnCertificateAndDecryptDataGiveTheTextBack() throws Exception {
		String serial = Dialogs.serial("encrypt");
		PKICtrl ctrl = ctrl();
		Dialogs.press("OK");
		String enc = ctrl.encryptText("secret text", "");
		assertEquals(serial, ctrl.getSrNoFromCertStr(ctrl.getClientCertString()));
		assertEquals("secret text", ctrl.decryptText(enc));
		// encryptAnyData to the own certificate (y) and to a given key (n); decryptAnyData on the list
		String pub = ctrl.getClientPublicKeyString();
		ArrayList<String> list = new ArrayList<>(List.of(ctrl.encryptAnyText("one", "", serial, "y"),
				ctrl.encryptAnyText("two", pub, serial, "n")));
		assertEquals(List.of("one", "two"), ctrl.decryptAnyText(list, serial));
		// decryptDataNprocure's own loop over the store
		KeyStore ks = token();
		String alias = branchAlias(ctrl, ks, serial);
		assertEquals("encrypt", alias);
		assertEquals("secret text", EncryptionService.decryptString(Base64Service.decode(enc), (PrivateKey) ks.getKey(alias, null)));
	}

	@Test
	void encryptDataNprocureEncryptsEachSaltToItsKeysAndTheJoinedSaltsToTheOwnCertificate() throws Exception {
		KeyPair a = rsa();
		KeyPair b = rsa();
		ArrayList<String> primary = new ArrayList<>(List.of(Base64Service.encode(a.getPublic().getEncoded()),
				Base64Service.encode(b.getPublic().getEncoded())));
		ArrayList<String> secondary = new ArrayList<>(List.of(primary.get(1), primary.get(0)));
		String serial = Dialogs.serial("encrypt");
		PKICtrl ctrl = ctrl();
		Dialogs.press("OK");
		ArrayList<String> parts = ctrl.encryptDataNprocure(2, primary, secondary, serial, ctrl);
		assertEquals(5, parts.size());
		String salt0 = decrypt(parts.get(0), a);
		String salt1 = decrypt(parts.get(1), b);
		assertEquals(salt0, decrypt(parts.get(2), b));
		assertEquals(salt1, decrypt(parts.get(3), a));
		assertEquals(salt0 + salt1, ctrl.decryptText(parts.get(4)));
	}

	@Test
	void symmetricBranchesUseTheSaltTheTokenDecryptsAndEncryptPanIsMd5() throws Exception {
		PKICtrl ctrl = ctrl();
		ArrayList<String> salts = ctrl.getSaltString(8, 5);
		assertEquals(5, salts.size());
		for (String s : salts)
			assertTrue(s.matches("[A-NPR-Z1-9a-npr-z]{8}"), s);
		String salt = Base64Service.encode(EncryptionService.encryptString(salts.get(0), Dialogs.certificate("encrypt").getPublicKey()));
		KeyStore ks = token();
		String keyVal = EncryptionService.decryptString(Base64Service.decode(salt),
				(PrivateKey) ks.getKey(branchAlias(ctrl, ks, Dialogs.serial("encrypt")), null));
		assertEquals(salts.get(0), keyVal);

		String enc = ctrl.encrypt(" form text ".trim(), keyVal);
		assertEquals("form text", ctrl.decrypt(enc, keyVal));
		Map<String, String> form = Map.of("name", "Asha", "pan", "AAAPA1234A");
		Map<String, String> encForm = ctrl.encryptMap(form, keyVal);
		assertEquals(ctrl.encrypt("Asha", keyVal), encForm.get("name"));
		assertEquals(form, ctrl.decryptMap(encForm, keyVal));

		byte[] md5 = MessageDigest.getInstance("MD5").digest("AAAPA1234A".getBytes(StandardCharsets.UTF_8));
		assertEquals(HexFormat.of().formatHex(md5), PKICtrl.stringtoMD5("AAAPA1234A"));
	}

	@Test
	void signFileBase64StringInAttachedModeAndVerifyFileBase64StringGiveTheFileBack() throws Exception {
		byte[] content = "attached mode content".getBytes(StandardCharsets.UTF_8);
		PKICtrl ctrl = ctrl();
		String org = ctrl.createTempFile("ResourceBranchesTest.txt");
		String sig = ctrl.createTempFile("ResourceBranchesTest.txt.sig");
		Files.write(Path.of(org), content);
		Dialogs.press("OK");
		assertTrue(ctrl.signFileAttachedModeSHA2(org, sig, DATE, Dialogs.serial("signer")));
		Files.delete(Path.of(org));
		assertTrue(ctrl().verifyFileAttachedModeSHA2(sig, ctrl.createTempFile("ResourceBranchesTest.txt")));
		assertArrayEquals(content, Files.readAllBytes(Path.of(org)));

		// isdialogshow false: the token's key directly, SHA1withRSA
		KeyStore ks = token();
		assertTrue(SigningServiceAttachMode3.signFileAttachedMode(org, (PrivateKey) ks.getKey("signer", null),
				(X509Certificate) ks.getCertificate("signer"), sig, "SHA1withRSA", DateUtility.getDateFromString(DATE)));
		String out = ctrl.createTempFile("ResourceBranchesTest.out");
		assertTrue(ctrl.verifyFileAttachedModeSHA2(sig, out));
		assertArrayEquals(content, Files.readAllBytes(Path.of(out)));

		byte[] signed = Files.readAllBytes(Path.of(sig));
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("attached mode content");
		signed[at] ^= 1;
		Files.write(Path.of(sig), signed);
		assertFalse(ctrl.verifyFileAttachedModeSHA2(sig, out));
		for (String f : new String[] { org, sig, out })
			Files.deleteIfExists(Path.of(f));
	}

	@Test
	void base64PdfBranchesWriteSignedPdfsThatOpenPdfVerifies(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, pdf);
		doc.open();
		doc.add(new Paragraph("A document to sign"));
		doc.close();
		String base64 = Base64Service.encode(pdf.toByteArray());

		// base64PDFSignfile
		String original = ctrl().createTempFile("original.pdf");
		Files.write(Path.of(original), Base64Service.decode(base64));
		String fileSavePath = dir.resolve("signed.pdf").toString();
		Dialogs.press("OK");
		assertEquals(fileSavePath, ctrlPDF().signPDFFile(original, fileSavePath, "500,10,585,80", "1"));
		assertSignedBySigner(fileSavePath);

		// base64Signfile
		Dialogs.press("OK");
		String signed = ctrlPDF().signPDFFileBase64(base64, "100,10,200,50", "1", Dialogs.serial("signer"));
		assertSignedBySigner(signed);
	}

	private static void assertSignedBySigner(String file) throws Exception {
		PdfReader reader = new PdfReader(file);
		AcroFields fields = reader.getAcroFields();
		assertEquals(1, fields.getSignatureTypes().size());
		for (String name : fields.getSignatureTypes().keySet()) {
			PdfPKCS7 pk7 = fields.verifySignature(name);
			assertTrue(pk7.verify());
			assertTrue(fields.signatureCoversWholeDocument(name));
			assertEquals(Dialogs.certificate("signer"), pk7.getSigningCertificate());
		}
		reader.close();
	}

	@Test
	void base64EncryptfileEncryptsTheDecodedFileToTheGivenKey(@TempDir Path dir) throws Exception {
		KeyPair kp = rsa();
		byte[] content = "file to encrypt, longer than one RSA block. ".repeat(8).getBytes(StandardCharsets.UTF_8);
		String dest = dir.resolve("data.enc").toString();
		assertEquals(dest, ctrl().encryptFileToFileBase64(Base64Service.encode(content), "data.enc", dest,
				Base64Service.encode(kp.getPublic().getEncoded())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = Files.newInputStream(Path.of(dest))) {
			EncryptionService.decryptStream(in, kp.getPrivate(), out);
		}
		assertArrayEquals(content, out.toByteArray());
	}

	@Test
	void selectPdfFileAndSaveFileAnswerWhatTheChooserGives(@TempDir Path dir) throws Exception {
		File f = Files.write(dir.resolve("chosen.pdf"), new byte[] { 1 }).toFile();
		PKICtrl ctrl = ctrl();
		Dialogs.chooseFile(f);
		assertEquals(f.getAbsolutePath(), ctrl.selectFile());
		Dialogs.chooseFile(null);
		assertNull(ctrl.selectFileToSave());
	}
}
