package com.dalsadex.ctrl.pki;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PKICtrlSignTest {

	@Test
	void signsTextWithTheChosenCertificateAndVerifiesIt() throws Exception {
		PKICtrl ctrl = new PKICtrl();
		Dialogs.press("OK");
		String hash = ctrl.signTextSHA2("abc", Dialogs.serial("signer"));
		assertNotNull(hash);
		assertTrue(ctrl.verifyTextSHA2("abc", hash, ctrl.getClientPublicKeyString()));
		assertFalse(ctrl.verifyTextSHA2("abd", hash, ctrl.getClientPublicKeyString()));
	}
}
