/*
 * Checks PKICtrl's read-only helpers against the signer chain in the Windows certificate store. It
 * covers field extraction from a Base64 certificate string, PKCS#7 chain export after a signing,
 * key-pair generation, digests, file chooser results, and the component facts and date checks.
 * Where possible, each expected value is computed separately with JDK classes such as
 * MessageDigest, KeyFactory and CertificateFactory. Only a few results are compared to literal
 * strings.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.EncryptionService;

class PKICtrlInfoJobsTest {

	@TempDir
	Path dir;

	@Test
	void readsCertificateDetailsAndTheChosenChain() throws Exception {
		// Windows-MY is the Windows personal certificate store. It loads without a stream or
		// password, so this test runs only on Windows.
		KeyStore ks = KeyStore.getInstance("Windows-MY");
		ks.load(null, null);
		// The chain runs from the signer at index 0 to its sub CA at index 1, which the issuer and
		// key-identifier checks below depend on.
		List<?> chain = Arrays.asList(ks.getCertificateChain("signer"));
		X509Certificate signer = (X509Certificate) chain.get(0);
		String certStr = Base64Service.encode(signer.getEncoded());
		String subCaStr = Base64Service.encode(((X509Certificate) chain.get(1)).getEncoded());
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
		PKICtrl ctrl = new PKICtrl();

		assertEquals(Dialogs.serial("signer"), ctrl.getSrNoFromCertStr(certStr));
		// The thumbprint is the SHA-1 digest of the DER encoding. The result is lowercased to
		// match HexFormat's lowercase output.
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(signer.getEncoded())),
				ctrl.getThumbprintFromCertStr(certStr).toLowerCase());
		assertEquals("CN=Test Signer, O=Test Org, C=IN", ctrl.getSubjectDNFromCertStr(certStr));
		assertEquals("CN=Test Sub CA, O=Test Org, C=IN", ctrl.getIssuerDNFromCertStr(certStr));
		// Only the day, in dd/MM/yyyy form in the default time zone, is compared for both dates.
		assertEquals(day.format(signer.getNotBefore()), ctrl.getIssueDateFromCertStr(certStr));
		assertEquals(day.format(signer.getNotAfter()), ctrl.getExpiryDateFromCertStr(certStr));
		assertEquals("Class 3", ctrl.getClassFromCertStr(certStr));
		assertNotNull(ctrl.getAkiFromCertStr(certStr));
		// The signer's authority key identifier must equal its sub CA's subject key identifier,
		// which links the two chain entries.
		assertEquals(ctrl.getSkiFromCertStr(subCaStr), ctrl.getAkiFromCertStr(certStr));
		assertEquals(Base64Service.encode(signer.getPublicKey().getEncoded()),
				ctrl.getPublicKeyStrFromCertStr(certStr));
		// Each alternative name is a two-element list of type and value, as X509Certificate
		// reports it; type 1 is an rfc822 (email) name.
		assertTrue(ctrl.getsubjectAlternativeName(certStr).contains(List.of(1, "signer@example.com")));

		Dialogs.press("OK");
		// The signing matters only because it chooses the certificate, after which the chain can
		// be exported. The chains are compared as sets, since the PKCS#7 certificate order is not
		// fixed here.
		ctrl.signText("abc");
		byte[] pkcs7 = Base64Service.decode(ctrl.getCertificateChainAsText());
		Collection<?> decoded = CertificateFactory.getInstance("X.509")
				.generateCertificates(new ByteArrayInputStream(pkcs7));
		assertEquals(3, decoded.size());
		assertEquals(new HashSet<>(chain), new HashSet<>(decoded));
	}

	@Test
	void generatesAWorkingKeyPairAndDigests() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		assertTrue(ctrl.generateKeyPair());
		String enc = ctrl.encryptText("pair text", ctrl.getGeneratedPublicKey());
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64Service.decode(ctrl.getGeneratedPrivateKey()));
		RSAPrivateKey priv = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
		// Decrypting with the PKCS#8 private key outside PKICtrl shows that the generated keys
		// form one working pair.
		assertEquals("pair text", EncryptionService.decryptString(Base64Service.decode(enc), priv));
		assertEquals(2048, priv.getModulus().bitLength());

		// generateMDHash is expected to be Base64 of SHA-1 over the platform-default bytes.
		// stringtoMD5 is expected to be lowercase hex MD5 over UTF-8 bytes.
		assertEquals(Base64Service.encode(MessageDigest.getInstance("SHA-1").digest("abc".getBytes())),
				ctrl.generateMDHash("abc"));
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
				.digest("ABCDE1234F".getBytes(StandardCharsets.UTF_8))), PKICtrl.stringtoMD5("ABCDE1234F"));
	}

	@Test
	void choosesAFileToOpenAndToSave() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		File file = Files.write(dir.resolve("chosen.pdf"), new byte[] { 1 }).toFile();
		// Each chooser needs its own helper thread, because a thread stops after answering one
		// chooser.
		Dialogs.chooseFile(file);
		assertEquals(file.getAbsolutePath(), ctrl.selectFile());
		Dialogs.chooseFile(file);
		assertEquals(file.getAbsolutePath(), ctrl.selectFileToSave("proposal.pdf"));
	}

	@Test
	void cancellingAChooserAfterClickingAFileGivesNoPath() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		File clicked = Files.write(dir.resolve("clicked.pdf"), new byte[] { 1 }).toFile();
		// The file is set as the selection and then cancelled, so a selection alone must not come
		// back as a path.
		Dialogs.cancelAfterClicking(clicked);
		assertNull(ctrl.selectFileToSave("proposal.pdf"));
		Dialogs.cancelAfterClicking(clicked);
		assertNull(ctrl.selectFileToSave());
		Dialogs.cancelAfterClicking(clicked);
		assertNull(ctrl.selectFile());
	}

	@Test
	void tellsComponentFactsAndRefusesTheLicenceChecks() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		assertEquals("PKI Version 3", ctrl.getComponentVersion());
		assertEquals("10-01-2017", ctrl.getComponentExpiryDate());
		assertEquals("", ctrl.getComponentLicensedHostNames());
		// The licence check is expected to fail for a localhost page, and with no licensed hosts
		// listed.
		assertFalse(ctrl.checkValidityPKI(new URL("http://localhost/page.html")));
		ctrl.setServer_date("01/01/2016 10:00 +0530");
		assertFalse(ctrl.validCheck());
		ctrl.setServer_date("12/12/2026 10:00 +0530");
		assertFalse(ctrl.checkValidityDate());
		ctrl.setServer_date("09/01/2017 10:00 +0530");
		// checkValidityDate is expected to fail for a server date after the component expiry and
		// pass for one before it.
		assertTrue(ctrl.checkValidityDate());
	}
}
