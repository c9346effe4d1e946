/*
 * Checks a signature against a certificate and shows the outcome in a dialog. One of the six
 * setters records what to check: text, a local file or a URL, with the plain or the SHA-2 signing
 * service. verify() then takes the public key from the Base64 certificate, dispatches on that
 * choice and hands the certificate and the result to showCertificate, which builds the dialog on
 * the event thread. A setter must run before verify(), since the fields start null.
 * loadAndDisplayCertificateInfo shows a certificate with no result.
 */
package com.dalsadex.ctrl.pki;

import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.SigningService;
import com.dalsadex.pki.util.SigningServiceSHA2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/* Modal view of a signer's certificate and of a signature verification result. */
public class VerifyDialog {

	/**
	 * These are the values of kind. verify() tests DATA and FILE and treats every other value as a
	 * URL.
	 */
	private static final int DATA = 1;
	private static final int FILE = 2;
	private static final int URL = 3;

	private final boolean modal;
	/**
	 * Each setter overwrites all five fields below together, so only the last call counts.
	 */
	private int kind;
	private boolean sha2;
	private String base64Cert;
	private String signature;
	private String target;

	public VerifyDialog(boolean modal) {
		this.modal = modal;
	}

	public void setDataVerificationInfo(String base64Cert, String signature,
			String text) {
		setInfo(DATA, false, base64Cert, signature, text);
	}

	public void setLocalFileVerificationInfo(String base64Cert,
			String signature, String file) {
		setInfo(FILE, false, base64Cert, signature, file);
	}

	public void setURLVerificationInfo(String base64Cert, String signature,
			String url) {
		setInfo(URL, false, base64Cert, signature, url);
	}

	public void setDataVerificationInfoSHA2(String base64Cert,
			String signature, String text) {
		setInfo(DATA, true, base64Cert, signature, text);
	}

	public void setLocalFileVerificationInfoSHA2(String base64Cert,
			String signature, String file) {
		setInfo(FILE, true, base64Cert, signature, file);
	}

	public void setURLVerificationInfoSHA2(String base64Cert,
			String signature, String url) {
		setInfo(URL, true, base64Cert, signature, url);
	}

	private void setInfo(int kind, boolean sha2, String base64Cert,
			String signature, String target) {
		this.kind = kind;
		this.sha2 = sha2;
		this.base64Cert = base64Cert;
		this.signature = signature;
		this.target = target;
	}

	/* Checks the signature, shows the certificate with the result until closed, returns the result. */
	public boolean verify() throws Exception {
		// A certificate string that is not Base64 DER throws here, outside the try, so verify()
		// throws instead of showing a failed result.
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(this.base64Cert);
		PublicKey key = cert.getPublicKey();
		boolean result;
		String reason = "";
		// Any exception from the signing services, such as an unreadable file or URL, counts as a
		// failed check. Its message is appended to the result text, giving "Signature verification
		// failed: <message>".
		try {
			if (this.kind == DATA)
				result = this.sha2 ? SigningServiceSHA2.verifyStringSHA2(key,
						this.signature, this.target) : SigningService
						.verifyString(key, this.signature, this.target);
			else if (this.kind == FILE)
				result = this.sha2 ? SigningServiceSHA2.verifyFileSHA2(key,
						this.signature, this.target) : SigningService
						.verifyFile(key, this.signature, this.target);
			else
				result = this.sha2 ? SigningServiceSHA2
						.verifyDataFromHttpURLSHA2(key, this.signature,
								this.target) : SigningService
						.verifyDataFromHttpURL(key, this.signature,
								this.target);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			reason = ": " + e.getMessage();
		}
		// With a modal dialog, verify() returns only after the user closes it. With a modeless
		// one, it returns once the dialog is visible.
		showCertificate(cert, result ? "Signature verified"
				: "Signature verification failed" + reason, result);
		return result;
	}

	public void loadAndDisplayCertificateInfo(String base64Cert)
			throws Exception {
		// A null result text leaves out the result row and titles the dialog Certificate
		// Information; ok is then unused.
		showCertificate(CertificateService.loadCertificateFromBase64(base64Cert),
				null, false);
	}

	/* The one view of both: the certificate, and the result line when given. */
	private void showCertificate(X509Certificate cert, final String resultText,
			final boolean ok) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// This is built before switching to the event thread, so exceptions from getCertParams
		// reach the caller of showCertificate. Inside run() they would be printed by runOnEdt
		// instead.
		final String[][] fields = {
				{ "Subject", cert.getSubjectX500Principal().getName() },
				{ "Issuer", cert.getIssuerX500Principal().getName() },
				{ "Serial No",
						(String) CertVerificationService.getCertParams(cert).get("srNo") },
				{ "Valid From", df.format(cert.getNotBefore()) },
				{ "Valid To", df.format(cert.getNotAfter()) } };
		CertDialog1.runOnEdt(new Runnable() {
			public void run() {
				// With no owner the dialog has no parent, and setLocationRelativeTo(null) centres
				// it on the screen.
				final JDialog dialog = new JDialog(null,
						resultText == null ? "Certificate Information"
								: "Signature Verification",
						VerifyDialog.this.modal ? Dialog.ModalityType.APPLICATION_MODAL
								: Dialog.ModalityType.MODELESS);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				// The two one-column grids use the same gap, so each name lines up beside its
				// value as long as rows are added to both in the same order.
				JPanel names = new JPanel(new GridLayout(0, 1, 0, 4));
				JPanel values = new JPanel(new GridLayout(0, 1, 0, 4));
				for (String[] f : fields) {
					names.add(new JLabel(f[0] + ":"));
					values.add(new JLabel(f[1]));
				}
				if (resultText != null) {
					JLabel result = new JLabel(resultText);
					result.setName("result");
					result.setForeground(ok ? new Color(0, 128, 0) : Color.RED);
					names.add(new JLabel("Result:"));
					values.add(result);
				}
				JPanel info = new JPanel(new BorderLayout(12, 0));
				info.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				info.add(names, BorderLayout.WEST);
				info.add(values, BorderLayout.CENTER);
				JButton close = new JButton("OK");
				close.setName("OK");
				close.addActionListener(e -> dialog.dispose());
				JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				buttons.add(close);
				dialog.getContentPane().add(info, BorderLayout.CENTER);
				dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
				dialog.getRootPane().setDefaultButton(close);
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
			}
		});
	}
}
