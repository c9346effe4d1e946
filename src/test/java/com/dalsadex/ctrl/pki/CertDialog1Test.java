/*
 * Checks which token certificate the chooser returns under serial, class, use and server-date
 * filters, and that Cancel on the signing path yields nothing. Dialogs starts a background thread
 * that presses whichever button a case names. Each case builds its own chooser, so filters do not
 * carry over from one case to the next.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

class CertDialog1Test {

	/* Runs the call with a guard that answers a dialog, should one show, with that button. */
	private static <T> T guarded(String button, Callable<T> call) throws Exception {
		// The guard starts before the call because the call blocks while a modal dialog is open.
		// Interrupting it in finally stops a guard that found no dialog, so it cannot press a
		// button in a later case.
		Thread guard = Dialogs.press(button);
		try {
			return call.call();
		} finally {
			guard.interrupt();
		}
	}

	private static String signingAlias(CertDialog1 d) throws Exception {
		d.selectCertificateForSigning();
		return d.getReturnCertAlias();
	}

	@Test
	void offersCertificatesBySerialClassUseAndDate() throws Exception {
		String serial = Dialogs.serial("signer");
		CertDialog1 preferred = new CertDialog1(true, null, null);
		preferred.setSelectedCertSrno(serial);
		preferred.setPreferedCertData(serial, null, false);
		// With the serial set as both selected and preferred, the test expects the signer alias,
		// its private key and a chain of three, even though any dialog shown gets Cancel.
		assertEquals("signer", guarded("Cancel", () -> signingAlias(preferred)));
		assertNotNull(preferred.getReturnPrivateKey());
		assertEquals(3, preferred.getReturnCertChain().length);

		CertDialog1 otherSerial = new CertDialog1(true, null, null);
		otherSerial.setSelectedCertSrno("01");
		// Filters that match no certificate (an unknown serial, Class 1, or a server date before
		// the validity period) are expected to give a null alias after OK.
		assertNull(guarded("OK", () -> signingAlias(otherSerial)));
		CertDialog1 class1 = new CertDialog1(true, null, null);
		class1.setSelectedCertClass("Class 1");
		assertNull(guarded("OK", () -> signingAlias(class1)));
		CertDialog1 beforeStart = new CertDialog1(true, null, "01/06/2019 10:00 +0530");
		assertNull(guarded("OK", () -> signingAlias(beforeStart)));

		CertDialog1 byUse = new CertDialog1(true, null, "12/12/2026 10:00 +0530");
		// An unguarded press thread ends after one press or after thirty seconds, so each chooser
		// call gets its own.
		Dialogs.press("OK");
		byUse.selectCertificateForEncryption();
		assertEquals("encrypt", byUse.getReturnCertAlias());
		Dialogs.press("OK");
		assertEquals("signer", signingAlias(byUse));
	}

	@Test
	void cancelChoosesNothing() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		Dialogs.press("Cancel");
		// Cancel on the signing dialog is expected to make signTextSHA2 return null, not throw.
		assertNull(ctrl.signTextSHA2("abc", Dialogs.serial("signer")));
	}
}
