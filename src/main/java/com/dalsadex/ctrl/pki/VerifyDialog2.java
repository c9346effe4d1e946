package com.dalsadex.ctrl.pki;

/* PKICtrl's name for the same dialog. */
public class VerifyDialog2 extends VerifyDialog {

	/**
	 * This adds nothing. It behaves exactly as VerifyDialog with the same modality.
	 */
	public VerifyDialog2(boolean modal) {
		super(modal);
	}
}
