package com.dalsadex.ctrl.pki;

import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.DateUtility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/* The modal chooser of the user's certificate (signing or encryption). */
public class CertDialog1 {

	private static final String[] COLUMNS = { "Issued To", "Issued By",
			"Serial No", "Valid To", "Class" };

	private final boolean modal;
	private final PKICtrlPanel parent;
	private final String serverDate;
	private String selectedSrno;
	private String selectedClass;
	private String preferedSrno;
	private String preferedThumbPrint;
	private boolean showDialog = true;

	private KeyStore ks;
	private String alias;
	private X509Certificate cert;
	private Certificate[] chain;
	private PrivateKey privateKey;

	public CertDialog1(boolean modal, PKICtrlPanel parent, String serverDate) {
		this.modal = modal;
		this.parent = parent;
		this.serverDate = serverDate;
	}

	public void setSelectedCertSrno(String srno) {
		this.selectedSrno = srno;
	}

	public void setSelectedCertClass(String certClass) {
		this.selectedClass = certClass;
	}

	public void setPreferedCertData(String serialNo, String thumbPrint,
			boolean showDialog) {
		this.preferedSrno = serialNo;
		this.preferedThumbPrint = thumbPrint;
		this.showDialog = showDialog;
	}

	public void selectCertificateForSigning() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateEncodingException {
		selectCertificate(true);
	}

	public void selectCertificateForEncryption() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateEncodingException {
		selectCertificate(false);
	}

	public X509Certificate getReturnCertObject() {
		return this.cert;
	}

	public PrivateKey getReturnPrivateKey() throws KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		if ((this.privateKey == null) && (this.alias != null)) {
			Key key = this.ks.getKey(this.alias, null);
			if (key instanceof PrivateKey)
				this.privateKey = (PrivateKey) key;
		}
		return this.privateKey;
	}

	public Certificate[] getReturnCertChain() {
		return this.chain;
	}

	public String getReturnCertAlias() {
		return this.alias;
	}

	public KeyStore getKeyStore() {
		return this.ks;
	}

	public boolean isCRLAccessible() {
		if (this.cert == null)
			return false;
		return CertVerificationService.certCRLVerification(this.cert);
	}

	private void selectCertificate(boolean forSigning)
			throws KeyStoreException, NoSuchAlgorithmException,
			CertificateEncodingException {
		this.alias = null;
		this.cert = null;
		this.chain = null;
		this.privateKey = null;
		try {
			this.ks = CertificateService.getKeyStore();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (CertificateException e) {
			e.printStackTrace();
			return;
		}

		Date date = new Date();
		if (this.serverDate != null) {
			try {
				date = DateUtility.getDateFromString(this.serverDate);
			} catch (ParseException e) {
				date = new Date();
			}
		}

		List<String> aliases = new ArrayList<String>();
		List<Object[]> rows = new ArrayList<Object[]>();
		int prefered = -1;
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		Enumeration<String> en = this.ks.aliases();
		while (en.hasMoreElements()) {
			String a = en.nextElement();
			if (!this.ks.isKeyEntry(a))
				continue;
			Certificate c = this.ks.getCertificate(a);
			if (!(c instanceof X509Certificate))
				continue;
			X509Certificate x = (X509Certificate) c;
			try {
				x.checkValidity(date);
			} catch (CertificateException e) {
				continue;
			}
			if (!usageAllowed(x.getKeyUsage(), forSigning))
				continue;
			Map params = CertVerificationService.getCertParams(x);
			String srNo = (String) params.get("srNo");
			String certClass = (String) params.get("certClass");
			if (!isEmpty(this.selectedSrno)
					&& !serialMatches(this.selectedSrno, srNo))
				continue;
			if (!isEmpty(this.selectedClass)
					&& !noSpaces(this.selectedClass).equalsIgnoreCase(
							noSpaces(certClass)))
				continue;
			if ((prefered < 0) && !isEmpty(this.preferedSrno)
					&& serialMatches(this.preferedSrno, srNo)
					&& (isEmpty(this.preferedThumbPrint) || noSpaces(
							this.preferedThumbPrint).equalsIgnoreCase(
							noSpaces((String) params.get("thumbPrint")))))
				prefered = rows.size();
			aliases.add(a);
			rows.add(new Object[] { commonName(x.getSubjectX500Principal()),
					commonName(x.getIssuerX500Principal()), srNo,
					df.format(x.getNotAfter()),
					certClass == null ? "" : certClass });
		}
		if (rows.isEmpty())
			return;

		int chosen = prefered;
		if ((prefered < 0) || this.showDialog)
			chosen = showChooser(rows, prefered < 0 ? 0 : prefered,
					forSigning);
		if (chosen < 0)
			return;
		this.alias = aliases.get(chosen);
		this.cert = (X509Certificate) this.ks.getCertificate(this.alias);
		this.chain = this.ks.getCertificateChain(this.alias);
	}

	/* Shows the list, blocks until it is closed; the chosen row or -1. */
	private int showChooser(final List<Object[]> rows, final int selected,
			final boolean forSigning) {
		final int[] result = { -1 };
		runOnEdt(new Runnable() {
			public void run() {
				Window owner = (CertDialog1.this.parent == null) ? null
						: SwingUtilities.getWindowAncestor(CertDialog1.this.parent);
				final JDialog dialog = new JDialog(owner,
						forSigning ? "Select certificate for signing"
								: "Select certificate for encryption",
						CertDialog1.this.modal ? Dialog.ModalityType.APPLICATION_MODAL
								: Dialog.ModalityType.MODELESS);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

				DefaultTableModel model = new DefaultTableModel(
						rows.toArray(new Object[0][]), COLUMNS) {
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				};
				final JTable table = new JTable(model);
				table.setName("certTable");
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				table.setRowSelectionInterval(selected, selected);
				table.getColumnModel().getColumn(2).setPreferredWidth(340);

				JButton ok = new JButton("OK");
				ok.setName("OK");
				ok.addActionListener(e -> {
					result[0] = table.getSelectedRow();
					dialog.dispose();
				});
				JButton cancel = new JButton("Cancel");
				cancel.setName("Cancel");
				cancel.addActionListener(e -> dialog.dispose());

				JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				buttons.add(ok);
				buttons.add(cancel);
				dialog.getContentPane().add(new JScrollPane(table),
						BorderLayout.CENTER);
				dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
				dialog.getRootPane().setDefaultButton(ok);
				dialog.setSize(900, 250);
				dialog.setLocationRelativeTo(owner);
				dialog.setVisible(true);
			}
		});
		return result[0];
	}

	/* Runs on the event thread and waits; a modal dialog shown there blocks until closed. */
	static void runOnEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private static boolean usageAllowed(boolean[] ku, boolean forSigning) {
		if (ku == null)
			return true;
		if (forSigning)
			return at(ku, 0) || at(ku, 1);
		return at(ku, 2) || at(ku, 3);
	}

	private static boolean at(boolean[] a, int i) {
		return (a.length > i) && a[i];
	}

	private static boolean serialMatches(String wanted, String srNo) {
		return (srNo != null) && clean(wanted).equals(clean(srNo));
	}

	private static String clean(String s) {
		return noSpaces(s).replaceAll("[\\u0000-\\u001f]", "")
				.replaceAll("[^a-zA-Z0-9_-]", "");
	}

	private static String noSpaces(String s) {
		return (s == null) ? "" : s.replaceAll(" ", "").trim();
	}

	private static boolean isEmpty(String s) {
		return (s == null) || (s.trim().length() == 0);
	}

	static String commonName(X500Principal p) {
		String name = p.getName();
		try {
			for (Rdn rdn : new LdapName(name).getRdns())
				if (rdn.getType().equalsIgnoreCase("CN"))
					return rdn.getValue().toString();
		} catch (InvalidNameException e) {
		}
		return name;
	}
}
