/*
 * Signs text, a file and a file URL with PKICtrl, then checks each signature against the public
 * key or certificate that PKICtrl reports for the certificate chosen in its dialog. Dialogs.press
 * runs before each call that shows a dialog, so an answer is ready when the call waits on it. The
 * signer fixture's key and certificate are compared with what PKICtrl returns. The file is changed
 * after signing to show that the URL variants read the content at verify time.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalsadex.pki.util.Base64Service;

class PKICtrlSignJobsTest {

	@TempDir
	Path dir;

	@Test
	void signsTextFileAndUrlDataWithTheChosenCertificate() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		// This is the only press before the signatures. The later signing calls get no further
		// press, yet they sign with the same key, as the verifications with pub show.
		Dialogs.press("OK");
		String textSig = ctrl.signText("abc");
		String pub = ctrl.getClientPublicKeyString();
		assertEquals(Base64Service.encode(Dialogs.certificate("signer").getPublicKey().getEncoded()), pub);
		assertTrue(ctrl.verifyText("abc", textSig, pub));
		assertFalse(ctrl.verifyText("abd", textSig, pub));
		// A signature from signText fails the SHA-2 check on the same text and key, so each
		// signature must be verified with its matching variant.
		assertFalse(ctrl.verifyTextSHA2("abc", textSig, pub));

		Path file = Files.writeString(dir.resolve("data.txt"), "file to sign");
		// The URL points at the same file, so the URL variants sign the same bytes as the path
		// variants.
		String url = file.toUri().toString();
		String fileSig = ctrl.signFile(file.toString());
		String fileSig2 = ctrl.signFileSHA2(file.toString());
		String urlSig = ctrl.signURLData(url);
		String urlSig2 = ctrl.signURLDataSHA2(url);
		assertTrue(ctrl.verifyFile(file.toString(), fileSig, pub));
		assertTrue(ctrl.verifyFileSHA2(file.toString(), fileSig2, pub));
		assertTrue(ctrl.verifyFormURL(url, urlSig, pub));
		assertTrue(ctrl.verifyFormURLSHA2(url, urlSig2, pub));

		// Appending one character changes the bytes behind both the path and the file URL, so all
		// four stored signatures now fail.
		Files.writeString(file, "file to sign!");
		assertFalse(ctrl.verifyFile(file.toString(), fileSig, pub));
		assertFalse(ctrl.verifyFileSHA2(file.toString(), fileSig2, pub));
		assertFalse(ctrl.verifyFormURL(url, urlSig, pub));
		assertFalse(ctrl.verifyFormURLSHA2(url, urlSig2, pub));
	}

	@Test
	void verifiesWithTheDialogAndDisplaysTheCertificate() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		Dialogs.press("OK");
		// signTextSHA2 is given the signer's serial, but the press is still queued, since the call
		// still shows a dialog.
		String sig = ctrl.signTextSHA2("abc", Dialogs.serial("signer"));
		String cert = ctrl.getClientCertString();
		// Each verify-with-dialog call needs its own press, because one answer serves one dialog.
		Dialogs.press("OK");
		assertTrue(ctrl.verifyTextWithDialogSHA2("abc", sig, cert));
		Dialogs.press("OK");
		assertFalse(ctrl.verifyTextWithDialogSHA2("abd", sig, cert));

		Thread answer = Dialogs.press("OK");
		ctrl.displayCertInfo(cert);
		// press returns the thread that gives the answer. If displayCertInfo showed no dialog,
		// that thread is still waiting after the five-second join, and the assert fails.
		answer.join(5000);
		assertFalse(answer.isAlive(), "no certificate dialog was shown");
	}

	@Test
	void signsAttachedAndGivesTheContentAndSignerBack() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		Dialogs.press("OK");
		String signed = ctrl.signStringAttachedMode("attached text");
		String cert = ctrl.getClientCertString();
		assertEquals(Base64Service.encode(Dialogs.certificate("signer").getEncoded()), cert);
		assertEquals("attached text", ctrl.verifyStringAttachedMode(signed));
		assertEquals(cert, ctrl.getSignerFromAttachedModeBase64(signed));

		Path file = Files.writeString(dir.resolve("in.txt"), "file content");
		Path dest = dir.resolve("in.txt.p7m");
		Path out = dir.resolve("out.txt");
		assertTrue(ctrl.signFileAttachedMode(file.toString(), dest.toString()));
		assertTrue(ctrl.verifyFileAttachedMode(dest.toString(), out.toString()));
		assertEquals("file content", Files.readString(out));
		assertEquals(cert, ctrl.getSignerFromAttachedModeFile(dest.toString()));

		Path urlDest = dir.resolve("url.p7m");
		Path urlOut = dir.resolve("url.txt");
		assertTrue(ctrl.signURLAttachedModeSHA2(file.toUri().toString(), urlDest.toString()));
		assertTrue(ctrl.verifyFileAttachedModeSHA2(urlDest.toString(), urlOut.toString()));
		assertEquals("file content", Files.readString(urlOut));
		assertEquals(cert, ctrl.getSignerFromAttachedModeFileSHA2(urlDest.toString()));
	}
}
