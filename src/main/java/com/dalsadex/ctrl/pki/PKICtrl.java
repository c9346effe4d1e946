/*
 * Wraps certificate-based cryptography for a caller: RSA encryption and decryption of text, files
 * and URL data, detached and attached signing, signature verification with or without a dialog,
 * Blowfish helpers for text and maps, and readers for fields of a Base64 certificate. Nearly every
 * key-using operation first passes the isComponentValid gate. It then runs a privileged readiness
 * step that opens CertDialog1 only when no key is cached, steered by serialNo and certClass, and
 * stores the chosen key, certificate and chain in fields. Later calls reuse that cache until
 * clearCertSelection empties it. Most public methods catch their own exceptions and report failure
 * as null or false, printing details to standard output.
 */
package com.dalsadex.ctrl.pki;

import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.CertChainServices;
import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.EncryptionService;
import com.dalsadex.pki.util.MsgDigestUtility;
import com.dalsadex.pki.util.PrivilagedFunctions;
import com.dalsadex.pki.util.SigningService;
import com.dalsadex.pki.util.SigningServiceAttachMode1;
import com.dalsadex.pki.util.SigningServiceAttachMode3;
import com.dalsadex.pki.util.SigningServiceSHA2;
import com.dalsadex.pki.util.SystemCheck;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;

/**
 * Holds one certificate selection at a time. The readiness methods fill the client fields
 * together, so switching to a second certificate needs clearCertSelection first.
 */
public class PKICtrl {

	/**
	 * Set by the public encryptURLData and encryptURLToFile overloads to the key they parse. The
	 * EXK variants keep their parsed key local instead.
	 */
	private PublicKey serverPublicKey;
	/**
	 * Server-supplied date string. validityCheck rejects a null or blank value and hands it to
	 * SystemCheck for the expiry and time checks. Each CertDialog1 also receives it on
	 * construction.
	 */
	public String server_date;
	Cipher cipher;
	/**
	 * Serial number given to CertDialog1 as the preferred certificate. Many public methods
	 * overwrite it before the readiness step, but it only has an effect when no key is cached yet.
	 */
	private String serialNo;
	/**
	 * Certificate class handed to CertDialog1 alongside serialNo. Like the serial, it matters only
	 * when a dialog is actually opened.
	 */
	private String certClass;
	private String thumbPrint;

	public String getServer_date() {
		return this.server_date;
	}

	public void setServer_date(String server_date) {
		this.server_date = server_date;
	}

	/**
	 * Parent for CertDialog1 and for the named save dialog. It stays null until validityCheck
	 * takes the supported-Java branch.
	 */
	private PKICtrlPanel pki = null;
	/**
	 * Cached private key of the selected certificate. isReadyToDecrypt and isReadyToSign skip the
	 * dialog whenever it is non-null, whichever path set it.
	 */
	private PrivateKey clientPrivateKey;
	private KeyStore clientKS;
	private Provider clientProvider;
	/**
	 * Base64 of the selected certificate's encoded public key. isReadyToEncrypt skips the dialog
	 * whenever this is non-null. The decrypt readiness path does not fill it, so encryption after
	 * a decrypt-only selection still opens the dialog.
	 */
	private String clientPublicKey;
	private String clientCertStr;
	private X509Certificate preferedCert;
	/**
	 * Starts true and is set false only by validityCheck, when server_date is null or blank. After
	 * that, every guarded operation on this instance refuses to run.
	 */
	private boolean isComponentValid = true;
	private boolean isCertPrefered;
	/**
	 * When true, debug() prints to standard output and createTempFile prints stack traces.
	 */
	private boolean isDebug = true;
	/**
	 * Passed to setPreferedCertData only by isReadyToSign; the encrypt and decrypt paths pass a
	 * fixed true.
	 */
	private boolean showDialog = true;
	/**
	 * When true, validityCheck also runs SystemCheck.validateTimeDifference once all earlier
	 * checks have passed. It is initialised to false.
	 */
	private boolean checkTimeDiff = false;
	private String clientCertSrNo;
	private String clientCertThumbPrint;
	private String clientCertAlias;
	private String functionName = null;
	/**
	 * errorMsg and ex record the last failure for the decrypt paths and for
	 * loadPublicKeyFromString. Success resets both to null.
	 */
	private String errorMsg = null;
	private Exception ex = null;
	/**
	 * RSA pair made by generateKeyPair. It is null before that call and again after clearKeyPair.
	 */
	private KeyPair keypair = null;
	/**
	 * Chain returned by the dialog at the last selection. getCertificateChainAsText reads it.
	 */
	private Certificate[] certChain = null;
	private String clientCertChainStr = null;
	/**
	 * Date handed to the SHA-256 attached-mode string and URL signers. It starts as null.
	 */
	private Date servDateObject = null;

	private Certificate[] selectedCertChain;

	static {
		// Applies the platform look and feel once, when the class loads. A failure leaves Swing's
		// default in place and is ignored.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
	}

	public String getSerialNoselect() {
		return this.serialNoselect;
	}

	public void setSerialNoselect(String serialNoselect) {
		this.serialNoselect = serialNoselect;
	}

	/**
	 * This field is static, so a value set through the instance accessors is shared by every
	 * PKICtrl instance.
	 */
	public static String serialNoselect;

	/**
	 * Reports the stored flag without re-running validityCheck.
	 */
	public boolean isvalid() {
		this.functionName = "isValid():";
		return this.isComponentValid;
	}

	/**
	 * Public entry point to validityCheck. Calling it first creates pki and makes isComponentValid
	 * reflect server_date.
	 */
	public boolean validCheck() {
		return validityCheck();
	}

	private boolean validityCheck() {
		this.functionName = "validityCheck():";
		boolean retValidity = true;
		// A null or blank server date clears isComponentValid permanently, so this instance then
		// refuses all guarded operations.
		if ((this.server_date == null)
				|| (this.server_date.trim().length() == 0)) {
			this.errorMsg = "Server Date is Null";
			debug("Server_date is invalid.");
			this.isComponentValid = false;
			retValidity = false;
		}

		debug("isComponentValid:" + this.isComponentValid);

		// Expiry on its own only changes the returned value; it leaves isComponentValid set.
		if ((!this.isComponentValid)
				|| (SystemCheck.isComponentExpired(this.server_date))) {
			this.errorMsg = ("Component is expired, Server date is " + this.server_date);
			retValidity = false;
			debug("Component is invalid or expired.");
			retValidity = false;
		}

		// Only runtime versions that start with 1.6, 1.7 or 1.8 pass. For example, a runtime
		// reporting 11.0.2 fails all three prefixes, so the method returns false without creating
		// pki.
		if ((!SystemCheck.getJavaRuntimeVersion().startsWith("1.6"))
				&& (!SystemCheck.getJavaRuntimeVersion().startsWith("1.7"))
				&& (!SystemCheck.getJavaRuntimeVersion().startsWith("1.8"))) {
			this.errorMsg = "Invalid Java version at client side: ";
			retValidity = false;
			new JLabel(
					"Required windows with JRE version 1.6.x or higher");
			debug("Required windows with JRE version 1.6 or higher.");
		} else {
			// The panel is created only on this branch, and it later parents the certificate
			// dialogs.
			this.pki = new PKICtrlPanel();

			// Recomputes the result from the flag and the expiry, so on a valid, unexpired
			// component the earlier errorMsg and ex are cleared.
			if ((this.isComponentValid)
					&& (!SystemCheck.isComponentExpired(this.server_date))) {
				this.errorMsg = null;
				this.ex = null;
				retValidity = true;
			} else {
				this.errorMsg = ("Component is expired, Server date is " + this.server_date);
				debug("Component is invalid or expired.");
				retValidity = false;
			}
		}
		// The time comparison runs only when every earlier check passed and checkTimeDiff is true.
		if ((retValidity) && (this.checkTimeDiff)) {
			debug("checking time difference between server & client.");
			if (!SystemCheck.validateTimeDifference(this.server_date)) {
				this.errorMsg = "Time Difference between server & Client is more than allowed difference.";
				if (this.pki != null)
					;
				retValidity = false;
			}
		}
		return retValidity;
	}

	private void debug(Object obj) {
		this.functionName = "debug(Object)";
		// Null objects print nothing, even in debug mode.
		if ((this.isDebug) && (obj != null))
			System.out.println(obj);
	}

	/**
	 * Decodes Base64 X.509 SubjectPublicKeyInfo bytes into an RSA public key. errorMsg is set
	 * before each step, so on an exception it names the step that failed, and ex holds the cause.
	 * The method then returns null instead of throwing.
	 */
	private PublicKey loadPublicKeyFromString(String pubKey) {
		this.functionName = "loadPublicKeyFromString(String pubKey)";
		PublicKey serverPubKey = null;
		try {
			this.errorMsg = "Unable to load key specs.";
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(
					Base64Service.decode(pubKey));
			this.errorMsg = "Unable to load key factory for RSA.";
			KeyFactory keyFact = KeyFactory.getInstance("RSA");
			this.errorMsg = "Unable to generate public key from key specs.";
			serverPubKey = keyFact.generatePublic(x509KeySpec);
			this.errorMsg = null;
			this.ex = null;
		} catch (Exception ex1) {
			this.ex = ex1;
		}
		return serverPubKey;
	}

	/**
	 * Both permission helpers return exactly isComponentValid, so they pass whenever the caller's
	 * own validity check did.
	 */
	private boolean isEncryptionAllow() {
		this.functionName = "isEncryptionAllow():";
		if (!this.isComponentValid)
			return false;

		return true;
	}

	private boolean isSignAllow() {
		this.functionName = "isSignAllow():";
		if (!this.isComponentValid)
			return false;

		return true;
	}

	/**
	 * Decrypts each Base64 entry with the selected certificate's private key, keeping the order.
	 * srno is stored first so it steers the dialog when no key is cached. If any entry fails, the
	 * whole call returns null; a null list fails the same way through the catch.
	 */
	public ArrayList<String> decryptAnyText(ArrayList<String> text, String srno) {
		this.functionName = "decryptText(String):";
		this.serialNo = srno;
		if (!this.isComponentValid) {
			this.errorMsg = "Component is invalid.";
			debug("Error : Validity Expired");
			return null;
		}
		try {
			this.errorMsg = "Component is not prepared for decryption.";
			// Opens the certificate dialog only when no private key is cached. A
			// CertificateException from the privileged step lands in the catch below.
			if (!isReadyToDecryptWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				this.errorMsg = "Decryption Private key is null.";
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}

			this.errorMsg = "Error while decryptString";
			ArrayList<String> orgData = new ArrayList<String>();
			for (int i = 0; i < text.size(); i++) {
				orgData.add(EncryptionService.decryptString(
						Base64Service.decode(text.get(i)),
						this.clientPrivateKey));
			}
			System.out.println("orgData" + orgData);
			debug("Decryption completed");
			this.errorMsg = null;
			this.ex = null;
			return orgData;
		} catch (Exception ex1) {
			// errorMsg still holds the message for the step that was running, and the input is
			// appended for context.
			this.errorMsg = (this.errorMsg + "\r\nText To Decrypt : " + text);
			this.ex = ex1;
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * Uses the cached certificate or, if none is cached, the one chosen in a dialog steered by the
	 * current serialNo and certClass. A null or blank text returns null only after the key is
	 * ready, so the dialog can still appear for empty input.
	 */
	public String decryptText(String text) {
		this.functionName = "decryptText(String):";
		if (!this.isComponentValid) {
			this.errorMsg = "Component is invalid.";
			debug("Error : Validity Expired");
			return null;
		}
		try {
			this.errorMsg = "Component is not prepared for decryption.";
			if (!isReadyToDecryptWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				this.errorMsg = "Decryption Private key is null.";
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}
			if ((text == null) || (text.trim().length() == 0)) {
				this.errorMsg = "Text to Decrypt is null.";
				debug("Error : value to decrypt IS NULL");
				return null;
			}
			this.errorMsg = "Error while decryptString";
			String orgData = EncryptionService.decryptString(
					Base64Service.decode(text), this.clientPrivateKey);
			System.out.println("orgData" + orgData);
			debug("Decryption completed");
			this.errorMsg = null;
			this.ex = null;
			return orgData;
		} catch (Exception ex1) {
			this.errorMsg = (this.errorMsg + "\r\nText To Decrypt : " + text);
			this.ex = ex1;
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * Same flow as decryptText, except that classCert is recorded first so the dialog can prefer
	 * that certificate class.
	 */
	public String decryptTextMap(String text, String classCert) {
		this.functionName = "decryptText(String):";
		this.certClass = classCert;
		if (!this.isComponentValid) {
			this.errorMsg = "Component is invalid.";
			debug("Error : Validity Expired");
			return null;
		}
		try {
			this.errorMsg = "Component is not prepared for decryption.";

			if (!isReadyToDecryptWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				this.errorMsg = "Decryption Private key is null.";
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}
			if ((text == null) || (text.trim().length() == 0)) {
				this.errorMsg = "Text to Decrypt is null.";
				debug("Error : value to decrypt IS NULL");
				return null;
			}

			this.errorMsg = "Error while decryptString";

			String orgData = EncryptionService.decryptString(
					Base64Service.decode(text), this.clientPrivateKey);
			System.out.println("orgData" + orgData);
			debug("Decryption completed");
			this.errorMsg = null;
			this.ex = null;
			return orgData;
		} catch (Exception ex1) {
			this.errorMsg = (this.errorMsg + "\r\nText To Decrypt : " + text);
			this.ex = ex1;
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * Streams the data behind url through the private key into toFile and returns toFile on
	 * success. Any failure, including an unselected destination, returns null and sets no
	 * errorMsg.
	 */
	public String decryptURLToLocalFile(String url, String toFile) {
		this.functionName = "decryptURLDataToLocalFile(String url):";

		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		try {
			if (!isReadyToDecryptWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}
			if ((url == null) || (url.trim().length() == 0)) {
				debug("Error : value to decrypt IS NULL");
				return null;
			}
			if ((toFile == null) || (toFile.trim().length() <= 0)) {
				debug("Decrypted file destination not selected.");
				return null;
			} else {
				// The output stream is opened through PrivilagedFunctions, and EncryptionService
				// then writes the decrypted data into it.
				FileOutputStream fout = PrivilagedFunctions
						.getFileOutputStream(toFile);
				EncryptionService.decryptURLDataToStream(url,
						this.clientPrivateKey, fout);
				return toFile;
			}
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * Blowfish-encrypts each list entry using a salt string as the key and returns the Base64
	 * ciphertexts in order, with the client public key appended as the last element. The
	 * encryption runs before the certificate readiness step, so if the selection is refused the
	 * ciphertexts are discarded and null is returned.
	 */
	public ArrayList<String> encryptDataNprocure(ArrayList<String> list,
			ArrayList<String> keySalt) throws Exception {
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		int k = 0;
		int j = 0;
		// With four entries, half is 2: i=0 and i=1 use salts 0 and 1, i=2 resets k to 0, and i=3
		// increments it to 1. With five entries the indices are 0,1,0,1,2, so keySalt needs at
		// least size minus size/2 entries or get throws IndexOutOfBoundsException.
		int half = list.size() / 2;
		boolean checkinnerloop = false;
		// the first half of the list uses the salts in order, the second half starts again from the first salt
		for (int i = 0; i < list.size(); i++) {
			
			 if (half == i){
				k=0;
				if(k == 0){
				checkinnerloop = true;
			}

			}
			else if (!checkinnerloop){
				k = i; 
			}
			else{
				k++;
			}
			// This loop runs exactly once, with j equal to k.
			for (j = k;  j <= k; j++) {

				BlowfishEngine engine = new BlowfishEngine();
				PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
						engine);
				// The key is the salt's bytes in the platform default charset.
				KeyParameter key = new KeyParameter(keySalt.get(j).getBytes());
				cipher.init(true, key);
				byte[] in = list.get(i).getBytes();
				// With PKCS7 padding, the default for PaddedBufferedBlockCipher, the output is
				// rounded up to the next 8-byte Blowfish block. A whole extra block is added when
				// the input is already aligned, so 5 bytes give 8 and 8 bytes give 16.
				byte[] out = new byte[cipher.getOutputSize(in.length)];
				int len1 = cipher.processBytes(in, 0, in.length, out, 0);
				try {
					cipher.doFinal(out, len1);
				} catch (CryptoException e) {
					e.printStackTrace();
					throw new Exception(e.getMessage());
				}
				// The whole output array is encoded; for encryption getOutputSize is exact, so no
				// unused tail bytes are included.
				String s = new String(Base64.encode(out));
				result.add(s);
			}
		}
		
		
		if (!isEncryptionAllow())
			return null;
		if (!isReadyToEncryptWithRights())
			return null;
		if (this.clientPublicKey == null) {
			debug("client public key is null");
		}
		String keyString = "";
		for (int i = 0; i < keySalt.size(); i++)
		{
			keyString += keySalt.get(i);
		}
		keyString.trim();
		String pubkey = this.clientPublicKey;
		System.out.println("public key" + pubkey);
		result.add(pubkey);

		return result;
	}

	/**
	 * Returns two ciphertexts of the same seed: the first under PublicKeyEnc, the second under the
	 * selected certificate's key, since an empty key string sends encryptText down its certificate
	 * path. srno and certClass are stored only after the validity check. Failures inside
	 * encryptText show up as null entries rather than as an empty list.
	 */
	public ArrayList<String> encryptGeneratedSeed(String GeneratedSeed,
			String PublicKeyEnc, String srno, String certClass, PKICtrl ctrl) {

		ArrayList<String> result = new ArrayList<String>();
		try {
			if (!this.isComponentValid) {
				debug("Validity Expired");
				return null;
			}
			
			this.serialNo = srno;
			this.certClass = certClass;
			result.add(this.encryptText(GeneratedSeed, PublicKeyEnc));
			result.add(this.encryptText(GeneratedSeed, ""));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds numOfStrings random strings of saltLength characters each, drawn from a 57-character
	 * set that leaves out O, Q, o, q and zero. A non-positive saltLength gives empty strings, and
	 * a non-positive numOfStrings gives an empty list.
	 */
	public ArrayList<String> getSaltString(int saltLength, int numOfStrings) {
		String SALTCHARS = "ABCDEFGHIJKLMNPRSTUVWXYZ123456789abcdefghijklmnprstuvwxyz";
		ArrayList<String> list = new ArrayList();
		for (int i = 0; i < numOfStrings; i++) {
			StringBuilder salt = new StringBuilder();
			SecureRandom rnd = new SecureRandom();
			while (salt.length() < saltLength) {
				// nextFloat lies in [0,1), so the scaled index falls in 0..56. For example, 0.5
				// gives 28.5, which truncates to 28, the character 5, since indices 24 to 32 hold
				// the digits 1 to 9.
				int index = (int) (rnd.nextFloat() * SALTCHARS.length());
				salt.append(SALTCHARS.charAt(index));
			}
			list.add(salt.toString());
		}
		return list;
	}

	/**
	 * Decrypts the file at filepath into toFile with the cached or newly selected private key and
	 * returns toFile. Missing inputs or any exception return null.
	 */
	public String decryptFileToFile(String filepath, String toFile) {
		this.functionName = "decryptLocalFileDataToLocalFile(String filepath):";

		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		try {
			if (!isReadyToDecryptWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}
			if ((filepath == null) || (filepath.trim().length() == 0)) {
				debug("Error : value to decrypt IS NULL");
				return null;
			}
			if ((toFile == null) || (toFile.trim().length() <= 0)) {
				debug("Decrypted file destination not selected.");
				return null;
			} else {
				EncryptionService.decryptAndWriteToFile(filepath,
						this.clientPrivateKey, toFile);
				return toFile;
			}
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * Runs isReadyToEncrypt inside AccessController.doPrivileged, so the dialog and keystore
	 * access use this code's own permissions. Exceptions cannot leave the action, so their
	 * messages are collected in sb and rethrown outside as a CertificateException. A null message
	 * still appends the text null, so every caught exception leads to the throw.
	 */
	private boolean isReadyToEncryptWithRights() throws CertificateException {
		this.functionName = "isReadyToEncryptWithRights():";
		final StringBuffer sb = new StringBuffer();
		final PKICtrl ctrl = this;
		Boolean result = (Boolean) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						try {
							return ctrl.isReadyToEncrypt();
						} catch (Exception ex1) {
							sb.append(ex1.getMessage());
							ex1.printStackTrace(System.out);
						}
						return Boolean.valueOf(false);
					}
				});
		if ((sb.toString() != null) && (sb.toString().trim().length() > 0))
			throw new CertificateException(sb.toString());
		return result.booleanValue();
	}

	/**
	 * Returns true at once when a public key is cached. Otherwise it opens CertDialog1, preferring
	 * serialNo, certClass and thumbPrint. When a certificate is chosen, it fills the private key,
	 * keystore, provider, both chain fields, the Base64 public key and certificate, and the serial
	 * number, thumbprint and alias. When none is chosen it returns false.
	 */
	private boolean isReadyToEncrypt() throws ParseException, KeyStoreException,
			NoSuchAlgorithmException, CertificateEncodingException,
			UnsupportedEncodingException, UnrecoverableKeyException {
		this.functionName = "isReadyToDecrypt():";
		CertDialog1 cert = null;
		debug("In Ready to Decrypt");
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		if (this.clientPublicKey != null)
			return true;

		debug("In Ready to Encrypt");

		cert = new CertDialog1(true, this.pki, this.server_date);
		cert.setSelectedCertSrno(this.serialNo);
		cert.setSelectedCertClass(this.certClass);
		debug("Selecting certificate");
		cert.setPreferedCertData(this.serialNo, this.thumbPrint, true);
		// Encryption and decryption both use selectCertificateForEncryption; signing uses
		// selectCertificateForSigning.
		cert.selectCertificateForEncryption();

		this.preferedCert = cert.getReturnCertObject();
		debug("preferedCert:" + this.preferedCert);
		if (this.preferedCert != null) {
			debug("Certificate Selected Encrypt");
			// params is used only for printing; the stored public key is taken directly from the
			// certificate below.
			Map params = CertVerificationService.getCertParams(this.preferedCert);
			PublicKey tmpKey = (PublicKey) params.get("publicKey");
			System.out.println("public key to use"
					+ Base64Service.encode(tmpKey.getEncoded()));
			this.clientPrivateKey = cert.getReturnPrivateKey();
			this.clientKS = cert.getKeyStore();
			this.selectedCertChain = cert.getReturnCertChain();
			this.clientProvider = this.clientKS.getProvider();
			debug("clientPrivateKey loaded:" + (this.clientPrivateKey != null));
			this.clientPublicKey = Base64Service.encode(this.preferedCert
					.getPublicKey().getEncoded());
			this.clientCertStr = Base64Service.encode(this.preferedCert
					.getEncoded());
			debug("clientPublicKey:" + this.clientPublicKey);

			Map certParam = CertVerificationService
					.getCertParams(this.preferedCert);
			this.clientCertSrNo = ((String) certParam.get("srNo"));
			this.clientCertThumbPrint = ((String) certParam
					.get("thumbPrint"));
			this.clientCertAlias = cert.getReturnCertAlias();
			this.certChain = cert.getReturnCertChain();
			return true;
		}
		debug("No valid certificate installed.");
		return false;
	}

	/**
	 * Same privileged wrapper as isReadyToEncryptWithRights, around isReadyToDecrypt.
	 */
	private boolean isReadyToDecryptWithRights() throws CertificateException {
		this.functionName = "isReadyToDecryptWithRights():";
		final StringBuffer sb = new StringBuffer();
		final PKICtrl ctrl = this;
		Boolean result = (Boolean) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						try {
							return ctrl.isReadyToDecrypt();
						} catch (Exception ex1) {
							sb.append(ex1.getMessage());
							ex1.printStackTrace(System.out);
						}
						return Boolean.valueOf(false);
					}
				});
		if ((sb.toString() != null) && (sb.toString().trim().length() > 0))
			throw new CertificateException(sb.toString());
		return result.booleanValue();
	}

	/**
	 * Reuses any cached private key, including one chosen by the sign path. On a new selection it
	 * fills neither clientPublicKey nor the serial number, thumbprint, alias or selectedCertChain,
	 * so those getters can stay null.
	 */
	private boolean isReadyToDecrypt() throws ParseException, KeyStoreException,
			NoSuchAlgorithmException, CertificateEncodingException,
			UnsupportedEncodingException, UnrecoverableKeyException {
		this.functionName = "isReadyToDecrypt():";
		CertDialog1 cert = null;
		debug("In Ready to Decrypt");
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		if (this.clientPrivateKey != null)
			return true;

		debug("In Ready to Decrypt");

		cert = new CertDialog1(true, this.pki, this.server_date);
		cert.setSelectedCertSrno(this.serialNo);
		cert.setSelectedCertClass(this.certClass);
		debug("Selecting certificate");
		cert.setPreferedCertData(this.serialNo, this.thumbPrint, true);
		cert.selectCertificateForEncryption();
		this.preferedCert = cert.getReturnCertObject();
		debug("preferedCert:" + this.preferedCert);
		if (this.preferedCert != null) {
			debug("Certificate Selected Decrypt");
			Map params = CertVerificationService.getCertParams(this.preferedCert);
			PublicKey tmpKey = (PublicKey) params.get("publicKey");
			System.out.println("public key to use"
					+ Base64Service.encode(tmpKey.getEncoded()));
			this.clientPrivateKey = cert.getReturnPrivateKey();
			this.clientKS = cert.getKeyStore();
			this.clientProvider = this.clientKS.getProvider();
			debug("clientPrivateKey loaded:" + (this.clientPrivateKey != null));
			this.clientCertStr = Base64Service.encode(this.preferedCert
					.getEncoded());
			this.certChain = cert.getReturnCertChain();
			return true;
		}
		debug("No valid certificate installed.");
		return false;
	}

	/**
	 * A null key, the empty string, or the word null in any case means encrypting for the client's
	 * own certificate, selecting it first if needed. Whitespace-only strings do not match and are
	 * parsed as a key. Any other value is loaded as a Base64 RSA public key. Any exception is
	 * logged and null is returned.
	 */
	public String encryptText(String data, String publicKey)
			throws CertificateException {
		this.functionName = "encryptText():";
		debug("Encryption started");
		try {
			PublicKey tempPublicKey;
			if ((publicKey == null) || (publicKey.equalsIgnoreCase("null"))
					|| (publicKey.equalsIgnoreCase(""))) {
				if (!this.isComponentValid) {
					debug("Validity Expired");
					return null;
				}
				debug("isEncryptionAllow(): " + isEncryptionAllow());
				if (!isEncryptionAllow())
					return null;
				if (!isReadyToEncryptWithRights())
					return null;
				if (this.clientPublicKey == null) {
					debug("client public key is null");
				}
				tempPublicKey = loadPublicKeyFromString(this.clientPublicKey);
			} else {
				tempPublicKey = loadPublicKeyFromString(publicKey);
			}
			String enc_data = Base64Service.encode(EncryptionService
					.encryptString(data, tempPublicKey));
			debug("Encryption complete");
			return enc_data;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			Logger.getLogger(PKICtrl.class.getName()).log(Level.SEVERE, null,
					ex);
			debug("Encryption not performed correctly");
		}
		return null;
	}

	/**
	 * Chooses the key by selcer instead of by the key's value: y or Y means the client
	 * certificate, and anything else loads publicKey. A null selcer throws NullPointerException
	 * inside the try, so the method returns null.
	 */
	public String encryptAnyText(String data, String publicKey, String srno,
			String selcer) throws CertificateException {
		this.functionName = "encryptText():";
		debug("Encryption started");
		try {
			this.serialNo = srno;
			PublicKey tempPublicKey;
			if (selcer.equalsIgnoreCase("y")) {
				if (!this.isComponentValid) {
					debug("Validity Expired");
					return null;
				}
				debug("isEncryptionAllow(): " + isEncryptionAllow());
				if (!isEncryptionAllow())
					return null;
				if (!isReadyToEncryptWithRights())
					return null;
				if (this.clientPublicKey == null) {
					debug("client public key is null");
				}
				tempPublicKey = loadPublicKeyFromString(this.clientPublicKey);
			} else {
				tempPublicKey = loadPublicKeyFromString(publicKey);
			}
			String enc_data = Base64Service.encode(EncryptionService
					.encryptString(data, tempPublicKey));
			debug("Encryption complete");
			return enc_data;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			Logger.getLogger(PKICtrl.class.getName()).log(Level.SEVERE, null,
					ex);
			debug("Encryption not performed correctly");
		}
		return null;
	}

	/**
	 * Same as the two-argument form, except that srno is stored first so it steers the dialog when
	 * no key is cached.
	 */
	public String encryptText(String data, String publicKey, String srno)
			throws CertificateException {
		this.functionName = "encryptText():";
		this.serialNo = srno;
		debug("Encryption started");
		try {
			PublicKey tempPublicKey;
			if ((publicKey == null) || (publicKey.equalsIgnoreCase("null"))
					|| (publicKey.equalsIgnoreCase(""))) {
				if (!this.isComponentValid) {
					debug("Validity Expired");
					return null;
				}
				debug("isEncryptionAllow(): " + isEncryptionAllow());
				if (!isEncryptionAllow())
					return null;
				if (!isReadyToEncryptWithRights())
					return null;
				if (this.clientPublicKey == null) {
					debug("client public key is null");
				}
				tempPublicKey = loadPublicKeyFromString(this.clientPublicKey);
			} else {
				tempPublicKey = loadPublicKeyFromString(publicKey);
			}

			String enc_data = Base64Service.encode(EncryptionService
					.encryptString(data, tempPublicKey));
			debug("Encryption complete");
			return enc_data;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			Logger.getLogger(PKICtrl.class.getName()).log(Level.SEVERE, null,
					ex);
			debug("Encryption not performed correctly");
		}
		return null;
	}

	/**
	 * Returns the Base64 of EncryptionService's encrypted bytes for the file. It returns null when
	 * the component is invalid, when the key is null (for example after a failed parse), when the
	 * name is blank, or on any exception.
	 */
	private String encryptFile(String fileName, PublicKey tmpPubKey) {
		byte[] enc_fileBytes;
		String enc_fileData;
		this.functionName = "encryptFile():";
		if (!this.isComponentValid) {
			return null;
		}
		enc_fileBytes = null;
		enc_fileData = null;
		if (tmpPubKey == null) {
			debug("Public key supplied is null");
			return null;
		}
		try {
			if ((fileName == null) || (fileName.trim().length() <= 0))
				return null;
			enc_fileBytes = EncryptionService.encryptFileGetBytes(fileName,
					tmpPubKey);

			enc_fileData = Base64Service.encode(enc_fileBytes);
			return enc_fileData;
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * encryptFileEXK and encryptFile(String, String) behave identically: both parse the key string
	 * and delegate to the private overload.
	 */
	public String encryptFileEXK(String fileName, String strPublicKey) {
		PublicKey localPubKey = loadPublicKeyFromString(strPublicKey);
		return encryptFile(fileName, localPubKey);
	}

	public String encryptFile(String fileName, String publicKey) {
		PublicKey localPubKey = loadPublicKeyFromString(publicKey);
		return encryptFile(fileName, localPubKey);
	}

	/**
	 * Key choice follows the encryptText rule: null, empty or the word null selects the client
	 * certificate. fileName and toFile are not checked here. Returns toFile on success and null
	 * after any exception.
	 */
	public String encryptFileToFile(String fileName, String pubKeyEncrypt,
			String toFile) {
		this.functionName = "encryptFile():";
		debug("Encryption started");
		try {
			PublicKey tempPublicKey;
			if ((pubKeyEncrypt == null)
					|| (pubKeyEncrypt.equalsIgnoreCase("null"))
					|| (pubKeyEncrypt.equalsIgnoreCase(""))) {
				if (!this.isComponentValid) {
					debug("Validity Expired");
					return null;
				}
				debug("isEncryptionAllow(): " + isEncryptionAllow());
				if (!isEncryptionAllow())
					return null;
				if (!isReadyToEncryptWithRights())
					return null;
				if (this.clientPublicKey == null) {
					debug("client public key is null");
				}
				tempPublicKey = loadPublicKeyFromString(this.clientPublicKey);
			} else {
				tempPublicKey = loadPublicKeyFromString(pubKeyEncrypt);
			}
			EncryptionService.encryptAndWriteToFile(fileName, tempPublicKey,
					toFile);
			debug("Encryption complete");

			return toFile;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			Logger.getLogger(PKICtrl.class.getName()).log(Level.SEVERE, null,
					ex);
			debug("Encryption not performed correctly");
		}
		return null;
	}

	/**
	 * Decodes base64Str into a temporary file named after fileName, then encrypts that file to
	 * destFilePath under encryptFileToFile's key rules. If createTempFile returns null, new
	 * File(null) throws NullPointerException to the caller, and write errors propagate as
	 * IOException.
	 */
	public String encryptFileToFileBase64(String base64Str, String fileName,
			String destFilePath, String strPublKey)
			throws FileNotFoundException, IOException {
		File base64File = new File(createTempFile(fileName));
		try (FileOutputStream fos = new FileOutputStream(base64File)) {
			fos.write(Base64Service.decode(base64Str));
			fos.flush();
		}
		String filePath = base64File.getCanonicalPath();
		return encryptFileToFile(filePath, strPublKey, destFilePath);
	}

	/**
	 * URL counterpart of the private encryptFile: returns the Base64 of the encrypted bytes
	 * fetched from url, or null.
	 */
	private String encryptURLData(String url, PublicKey tmpPubKey) {
		byte[] enc_fileBytes;
		String enc_fileData;
		this.functionName = "encryptFile():";
		if (!this.isComponentValid) {
			return null;
		}
		enc_fileBytes = null;
		enc_fileData = null;
		if (tmpPubKey == null) {
			debug("Public key supplied is null");
			return null;
		}
		try {
			if ((url == null) || (url.trim().length() <= 0))
				return null;
			enc_fileBytes = EncryptionService.encryptURLToBytes(url, tmpPubKey);

			enc_fileData = Base64Service.encode(enc_fileBytes);
			return enc_fileData;
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	public String encryptURLDataEXK(String url, String strPublKey) {
		PublicKey tmpPubKey = loadPublicKeyFromString(strPublKey);
		return encryptURLData(url, tmpPubKey);
	}

	/**
	 * Keeps the parsed key in serverPublicKey; encryptURLDataEXK parses the key the same way
	 * without storing it.
	 */
	public String encryptURLData(String url, String strPublKey) {
		this.serverPublicKey = loadPublicKeyFromString(strPublKey);
		return encryptURLData(url, this.serverPublicKey);
	}

	/**
	 * url and toFile must both be non-blank; returns toFile once EncryptionService has written it.
	 */
	private String encryptURLToFile(String url, PublicKey tmpPubKey,
			String toFile) {
		this.functionName = "encryptFile():";
		if (!this.isComponentValid) {
			return null;
		}
		if (tmpPubKey == null) {
			debug("Public key supplied is null");
			return null;
		}
		try {
			if ((url == null) || (url.trim().length() <= 0)
					|| (toFile == null) || (toFile.trim().length() <= 0)) {
				return null;
			}
			EncryptionService.encryptURLToFile(url, tmpPubKey, toFile);
			return toFile;
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	public String encryptURLToFileEXK(String url, String strPublKey,
			String toFile) {
		PublicKey tmpPubKey = loadPublicKeyFromString(strPublKey);
		return encryptURLToFile(url, tmpPubKey, toFile);
	}

	/**
	 * The argument order here is url, toFile, pubKey, unlike the EXK form's url, pubKey, toFile.
	 */
	public String encryptURLToFile(String url, String toFile, String pubKey) {
		this.serverPublicKey = loadPublicKeyFromString(pubKey);
		return encryptURLToFile(url, this.serverPublicKey, toFile);
	}

	/**
	 * Forgets the selected certificate, so the next key-using call opens the dialog again.
	 * preferedCert and selectedCertChain are not cleared, but the next successful readiness step
	 * replaces preferedCert before any signer reads it.
	 */
	public void clearCertSelection() {
		this.clientPrivateKey = null;
		this.clientKS = null;
		this.clientProvider = null;
		this.clientPublicKey = null;
		this.clientCertAlias = null;
		this.clientCertSrNo = null;
		this.clientCertStr = null;
		this.certChain = null;
		this.clientCertChainStr = null;
		this.clientCertThumbPrint = null;
	}

	/**
	 * Checks a Base64 signature over text against a Base64 RSA public key, without touching the
	 * certificate selection. Missing inputs, a key that fails to parse, or any exception give
	 * false.
	 */
	public boolean verifyText(String text, String hash, String tmppubKey) {
		this.functionName = "verifyText(orgText,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((text == null) || (text.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		if ((tmppubKey == null) || (tmppubKey.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		try {
			PublicKey tempPublicKey = loadPublicKeyFromString(tmppubKey);
			result = SigningService.verifyString(tempPublicKey, hash, text);
			debug("result:" + result);
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * URL counterpart of verifyText; the data to check is read from url by SigningService.
	 */
	public boolean verifyFormURL(String url, String hash, String tmppubKey) {
		this.functionName = "verifyFromURL(url,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((url == null) || (url.trim().length() == 0)) {
			debug("Verify: File URL value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		if ((tmppubKey == null) || (tmppubKey.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		try {
			PublicKey tempPublicKey = loadPublicKeyFromString(tmppubKey);
			result = SigningService.verifyDataFromHttpURL(tempPublicKey, hash,
					url);
			debug("result:" + result);
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * File counterpart of verifyText, with the same rule that each input must be non-blank.
	 */
	public boolean verifyFile(String file, String hash, String pubKey) {
		this.functionName = "verifyFile(filePath,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((file == null) || (file.trim().length() == 0)) {
			debug("Verify: file value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: hash value missing");
			return false;
		}
		if ((pubKey == null) || (pubKey.trim().length() == 0)) {
			debug("Verify: publicKey value missing");
			return false;
		}
		try {
			PublicKey tempPublicKey = loadPublicKeyFromString(pubKey);

			result = SigningService.verifyFile(tempPublicKey, hash, file);

		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * Passes the signed file and the output path to SigningServiceAttachMode1 and returns its
	 * verdict. Both paths must be non-blank.
	 */
	public boolean verifyFileAttachedMode(String infile, String originalOutFile) {
		this.functionName = "verifyFile(filePath,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((infile == null) || (infile.trim().length() == 0)) {
			debug("Verify: file value missing");
			return false;
		}
		if ((originalOutFile == null) || (originalOutFile.trim().length() == 0)) {
			debug("Verify: output File value is value missing");
			return false;
		}

		try {

			result = SigningServiceAttachMode1.verifyFileAttachedMode(infile,
					originalOutFile);

		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * URL counterpart of verifyFileAttachedMode, using the same SigningServiceAttachMode1
	 * verifier.
	 */
	public boolean verifyURLAttachedMode(String url, String originalOutFile) {
		functionName = "verifyFile(filePath,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((url == null) || (url.trim().length() == 0)) {
			debug("Verify: URL value missing");
			return false;
		}
		if ((originalOutFile == null) || (originalOutFile.trim().length() == 0)) {
			debug("Verify: output File value is value missing");
			return false;
		}

		try {

			result = SigningServiceAttachMode1.verifyURLAttachedMode(url,
					originalOutFile);

		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * Returns whatever SigningServiceAttachMode1 yields for the signed string. It returns null
	 * when the input is blank or verification throws.
	 */
	public String verifyStringAttachedMode(String textToVerify) {
		this.functionName = "verifyStringAttachedMode(textToVerify):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		String result = null;

		if ((textToVerify == null) || (textToVerify.trim().length() == 0)) {
			debug("Verify: input value missing");
			return null;
		}

		try {

			result = SigningServiceAttachMode1
					.verifyStringAttachedMode(textToVerify);

		} catch (Exception ex1) {
			debug(ex1);
			result = null;
		}

		return result;
	}

	/**
	 * Verification is delegated to a modal VerifyDialog2, built in a privileged block and given
	 * the Base64 certificate rather than a bare public key.
	 */
	public boolean verifyTextWithDialog(String text, String hash,
			String base64Cert) {
		this.functionName = "verifyTextWithDialog(orgText,hash,certStr):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((text == null) || (text.trim().length() == 0)) {
			debug("Verify: Text value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: hash value missing");
			return false;
		}
		if ((base64Cert == null) || (base64Cert.trim().length() == 0)) {
			debug("Verify: publicKey value missing");
			return false;
		}

		VerifyDialog2 dig = getVerfyDialog(true);
		try {
			dig.setDataVerificationInfo(base64Cert, hash, text);
			result = dig.verify();
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}
		return result;
	}

	/**
	 * Same dialog flow as verifyTextWithDialog, using a local file as the data source.
	 */
	public boolean verifyFileWithDialog(String file, String hash,
			String base64Cert) {
		this.functionName = "verifyFileWithDialog(filePath,hash,certStr):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((file == null) || (file.trim().length() == 0)) {
			debug("Verify: file value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: hash value missing");
			return false;
		}
		if ((base64Cert == null) || (base64Cert.trim().length() == 0)) {
			debug("Verify: publicKey value missing");
			return false;
		}

		VerifyDialog2 dig = getVerfyDialog(true);
		try {
			dig.setLocalFileVerificationInfo(base64Cert, hash, file);
			result = dig.verify();
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}
		return result;
	}

	public boolean verifyURLWithDialog(String url, String hash,
			String base64Cert) {
		this.functionName = "verifyURLWithDialog(url,hash,certStr):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((url == null) || (url.trim().length() == 0)) {
			debug("Verify: URL value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: hash value missing");
			return false;
		}
		if ((base64Cert == null) || (base64Cert.trim().length() == 0)) {
			debug("Verify: publicKey value missing");
			return false;
		}

		// This one builds a VerifyDialog directly, instead of getting a VerifyDialog2 through
		// getVerfyDialog.
		VerifyDialog dig = new VerifyDialog(true);
		try {
			dig.setURLVerificationInfo(base64Cert, hash, url);
			result = dig.verify();
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}
		return result;
	}

	/**
	 * Constructs the dialog inside doPrivileged, so its setup runs with this code's own
	 * permissions.
	 */
	private VerifyDialog2 getVerfyDialog(final boolean modal) {
		this.functionName = "getVerfyDialog(boolean modal):";
		VerifyDialog2 dlg = null;
		dlg = (VerifyDialog2) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						VerifyDialog2 vd = new VerifyDialog2(modal);
						return vd;
					}
				});
		return dlg;
	}

	/**
	 * Signs data with the cached or newly selected private key through SigningService and returns
	 * the Base64 signature. It returns null when the component or selection is not ready, or on
	 * any exception.
	 */
	public String signText(String data) {
		this.functionName = "signText(orgText):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		String hash = null;

		if (!isSignAllow())
			return null;
		try {
			if (!isReadyToSignWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				debug("ClientPrivateKey IS NULL");
			}
			System.out.println("Signing key loaded: " + (this.clientPrivateKey != null));

			hash = Base64Service.encode(SigningService.signString(
					this.clientPrivateKey, data));
			
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return hash;
	}

	/**
	 * Signs the file content with SigningService.signFileAsStream and returns the Base64 result,
	 * or null on failure.
	 */
	public String signFile(String fileName) {
		this.functionName = "signFile(filePath):";
		String hash = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return null;
		try {
			if (!isReadyToSignWithRights())
				return null;
			hash = Base64Service.encode(SigningService.signFileAsStream(
					this.clientPrivateKey, fileName));
			debug("Hash for File :" + fileName + " : " + hash);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return hash;
	}

	/**
	 * Signs the data fetched from url and returns the Base64 result, or null on failure.
	 */
	public String signURLData(String url) {
		this.functionName = "signFile(filePath):";
		String hash = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return null;
		try {
			if (!isReadyToSignWithRights())
				return null;
			hash = Base64Service.encode(SigningService.signDataFromURL(
					this.clientPrivateKey, url));
			debug("Hash for URL :" + url + " : " + hash);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return hash;
	}

	/**
	 * Hands SigningServiceAttachMode1 both the private key and preferedCert, so it gets the
	 * certificate as well as the key. Returns false on any failure.
	 */
	public boolean signFileAttachedMode(String fileName, String destFileName) {
		this.functionName = "signFile(filePath):";
		boolean isSigned = false;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return isSigned;
		}

		if (!isSignAllow())
			return isSigned;
		try {
			if (!isReadyToSignWithRights())
				return isSigned;

			isSigned = SigningServiceAttachMode1.signFileAttachedMode(fileName,
					this.clientPrivateKey, this.preferedCert, destFileName);

			debug("File :" + fileName + " is signed : " + isSigned);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			isSigned = false;
		}
		return isSigned;
	}

	public boolean signURLAttachedMode(String url, String destFileName) {
		this.functionName = "signFile(filePath):";
		boolean isSigned = false;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return isSigned;
		}

		if (!isSignAllow())
			return isSigned;
		try {
			if (!isReadyToSignWithRights())
				return isSigned;

			isSigned = SigningServiceAttachMode1.signURLAttachedMode(url,
					this.clientPrivateKey, this.preferedCert, destFileName);

			debug("URL :" + url + " is signed : " + isSigned);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			isSigned = false;
		}
		return isSigned;
	}

	/**
	 * String form of attached signing: returns SigningServiceAttachMode1's output, or null when
	 * not ready or on failure.
	 */
	public String signStringAttachedMode(String strToSign) {
		this.functionName = "signFile(filePath):";
		String signeddStr = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return signeddStr;
		try {
			if (!isReadyToSignWithRights())
				return signeddStr;

			signeddStr = SigningServiceAttachMode1.signStringAttachedMode(
					strToSign, this.clientPrivateKey, this.preferedCert);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			signeddStr = null;
		}
		return signeddStr;
	}

	/**
	 * Reads the signer from an attached-mode file without selecting any certificate. The
	 * isSignAllow step only repeats the validity check.
	 */
	public String getSignerFromAttachedModeFile(String inFile) {
		this.functionName = "signFile(filePath):";
		String signerCert = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return signerCert;
		try {

			signerCert = SigningServiceAttachMode1
					.retrieveSigerFromAtModeFile(inFile);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			signerCert = null;
		}
		return signerCert;
	}

	/**
	 * URL counterpart of getSignerFromAttachedModeFile.
	 */
	public String getSignerFromAttachedModeURL(String inURL) {
		this.functionName = "getSignerFromAttachedModeURL(url):";
		String signerCert = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return signerCert;
		try {

			signerCert = SigningServiceAttachMode1
					.retrieveSigerFromAtModeURL(inURL);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			signerCert = null;
		}
		return signerCert;
	}

	/**
	 * Same lookup as the file form, with the attached-mode content supplied directly as Base64
	 * text.
	 */
	public String getSignerFromAttachedModeBase64(String inb64) {
		this.functionName = "getSignerFromAttachedModeURL(url):";
		String signerCert = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return signerCert;
		try {

			signerCert = SigningServiceAttachMode1
					.retrieveSigerFromAtModeFromBase64(inb64);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			signerCert = null;
		}
		return signerCert;
	}

	/**
	 * Same privileged wrapper as the other readiness helpers, around isReadyToSign.
	 */
	private boolean isReadyToSignWithRights() throws CertificateException {
		this.functionName = "isReadyToSignWithRights():";
		final StringBuffer sb = new StringBuffer();
		final PKICtrl ctrl = this;
		Boolean result = (Boolean) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						try {
							return ctrl.isReadyToSign();
						} catch (Exception ex1) {
							sb.append(ex1.getMessage());
							ex1.printStackTrace(System.out);
						}
						return Boolean.valueOf(false);
					}
				});
		if ((sb.toString() != null) && (sb.toString().trim().length() > 0)) {
			throw new CertificateException(sb.toString());
		}
		return result.booleanValue();
	}

	/**
	 * Follows the same caching rule as isReadyToDecrypt: any cached private key is reused,
	 * whichever path chose it. On a new selection it passes showDialog instead of a fixed true and
	 * fills the same fields as isReadyToEncrypt.
	 */
	private boolean isReadyToSign() throws ParseException, KeyStoreException,
			NoSuchAlgorithmException, CertificateEncodingException,
			UnsupportedEncodingException, UnrecoverableKeyException {
		this.functionName = "isReadyToSign():";
		CertDialog1 cert = null;
		debug("In Ready to sign");
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		if (this.clientPrivateKey != null)
			return true;

		debug("In Ready to sign");

		debug("CHECK POINT 5");
		cert = new CertDialog1(true, this.pki, this.server_date);
		cert.setSelectedCertSrno(this.serialNo);
		cert.setSelectedCertClass(this.certClass);
		cert.setPreferedCertData(this.serialNo, this.thumbPrint, this.showDialog);
		cert.setSelectedCertSrno(this.serialNo);
		cert.selectCertificateForSigning();

		this.preferedCert = cert.getReturnCertObject();
		debug("preferedCert:" + this.preferedCert);
		if (this.preferedCert != null) {
			this.clientPrivateKey = cert.getReturnPrivateKey();
			this.clientKS = cert.getKeyStore();
			this.selectedCertChain = cert.getReturnCertChain();
			this.clientProvider = this.clientKS.getProvider();
			debug("clientPrivateKey loaded:" + (this.clientPrivateKey != null));
			this.clientPublicKey = Base64Service.encode(this.preferedCert
					.getPublicKey().getEncoded());
			this.clientCertStr = Base64Service.encode(this.preferedCert
					.getEncoded());

			debug("clientPublicKey:" + this.clientPublicKey);

			Map certParam = CertVerificationService
					.getCertParams(this.preferedCert);
			this.clientCertSrNo = ((String) certParam.get("srNo"));
			this.clientCertThumbPrint = ((String) certParam
					.get("thumbPrint"));
			this.clientCertAlias = cert.getReturnCertAlias();
			this.certChain = cert.getReturnCertChain();
			debug("set to hidden field");
			return true;
		}
		debug("No valid certificate installed.");
		return false;
	}

	/**
	 * Shows a save chooser owned by a temporary visible frame, then disposes the frame. Returns
	 * the chosen file, or null on cancel.
	 */
	private File openSaveDialogGetFile() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		File file = (File) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						JFrame jf = new JFrame();
						jf.setVisible(true);
						JFileChooser fSelector = new JFileChooser();
						File f = fSelector.showSaveDialog(jf) == JFileChooser.APPROVE_OPTION
								? fSelector.getSelectedFile() : null;
						jf.dispose();
						return f;
					}
				});
		return file;
	}

	/**
	 * Pre-fills fileName and parents the chooser on pki, which is still null before validityCheck;
	 * Swing accepts a null parent.
	 */
	private File openSaveDialogGetFile(final String fileName) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		File file = (File) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						JFileChooser fSelector = new JFileChooser();
						fSelector.setSelectedFile(new File(fileName));
						if (fSelector.showSaveDialog(PKICtrl.this.pki) != JFileChooser.APPROVE_OPTION)
							return null;

						File f = fSelector.getSelectedFile();

						return f;
					}
				});
		return file;
	}

	private String openSaveDialogGetFilePath() {
		File f = openSaveDialogGetFile();
		if (f != null) {
			return f.getAbsolutePath();
		}
		return null;
	}

	private String openSaveDialogGetFilePath(String fileName) {
		File f = openSaveDialogGetFile(fileName);
		if (f != null) {
			return f.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Open-file counterpart: a zero-size visible frame owns the chooser and is disposed
	 * afterwards. Returns null on cancel.
	 */
	private File openFileDialogGetFile() {
		System.out.println("in the getfile");
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			System.out.println("in the getfile exception" + ex);
		}
		File file = (File) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						JFrame jp = new JFrame();
						jp.setSize(0, 0);
						jp.setVisible(true);
						JFileChooser fSelector = new JFileChooser();
						File f = fSelector.showOpenDialog(jp) == JFileChooser.APPROVE_OPTION
								? fSelector.getSelectedFile() : null;
						jp.dispose();
						return f;
					}
				});
		return file;
	}

	private String openFileDialogGetFilePath() {
		File f = openFileDialogGetFile();
		if (f != null) {
			return f.getAbsolutePath();
		}
		return null;
	}

	/**
	 * These getters return the values cached by the last successful readiness step. They return
	 * null before any selection and after clearCertSelection.
	 */
	public String getClientPublicKeyString() {
		this.functionName = "getClientPublicKeyString():";
		return this.clientPublicKey;
	}

	public String getClientCertString() {
		this.functionName = "getClientCertString():";
		return this.clientCertStr;
	}

	public String getClientCertSrNo() {
		this.functionName = "getClientCertSrNo():";
		return this.clientCertSrNo;
	}

	public String getClientThumbPrint() {
		this.functionName = "getClientThumbPrint():";
		return this.clientCertThumbPrint;
	}

	public String getClientCertAlias() {
		this.functionName = "getClientCertAlias():";
		return this.clientCertAlias;
	}

	/**
	 * Returns the cached PrivateKey object itself, not a string.
	 */
	public PrivateKey getPrivateKeyString() {
		this.functionName = "getPrivateKeyString():";
		return this.clientPrivateKey;
	}

	/**
	 * Converts the chain from the last selection with CertChainServices. Any exception is printed
	 * and null is returned.
	 */
	public String getCertificateChainAsText() {
		System.out.println("In certificate chain");
		this.functionName = "getCertificateChainAsText():";
		String result = null;
		try {
			result = CertChainServices.convertChainToString(this.certChain);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return result;
	}

	/**
	 * The certificate readers parse a Base64 certificate independently of the selection and pull
	 * single values from CertVerificationService.getCertParams under keys such as srNo,
	 * thumbPrint, expDate, aki, ski, certClass and publicKey.
	 */
	public String getSrNoFromCertStr(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("srNo");
	}

	public String getThumbprintFromCertStr(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("thumbPrint");
	}

	public String getSubjectDNFromCertStr(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		return cert.getSubjectDN().getName();
	}

	public String getIssuerDNFromCertStr(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		return cert.getIssuerDN().getName();
	}

	/**
	 * Takes the notBefore date directly from the certificate and formats it as two-digit day,
	 * two-digit month and four-digit year, separated by slashes.
	 */
	public String getIssueDateFromCertStr(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);

		Date issueDate = cert.getNotBefore();
		return DateUtility.getDateStringFromDate(issueDate, "dd/MM/yyyy");
	}

	public String getExpiryDateFromCertStr(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		Date expDate = (Date) params.get("expDate");
		return DateUtility.getDateStringFromDate(expDate, "dd/MM/yyyy");
	}

	public String getAkiFromCertStr(String certStr) throws CertificateException,
			IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("aki");
	}

	public String getSkiFromCertStr(String certStr) throws CertificateException,
			IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("ski");
	}

	public String getClassFromCertStr(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("certClass");
	}

	public String getPublicKeyStrFromCertStr(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		PublicKey tmpKey = (PublicKey) params.get("publicKey");
		return Base64Service.encode(tmpKey.getEncoded());
	}

	public String generateMDHash(String text) throws NoSuchAlgorithmException {
		return MsgDigestUtility.generateSHA1Hash(text);
	}

	/**
	 * Creates a 2048-bit RSA pair only when none exists, so repeated calls return true and keep
	 * the same pair until clearKeyPair. A failure returns false and leaves keypair null.
	 */
	public boolean generateKeyPair() {
		try {
			if (this.keypair == null)
				this.keypair = CertificateService.generateKeyPair("RSA", 2048);
		} catch (Exception ex1) {
			debug("Unable to generate key pair " + ex1);
			return false;
		}
		return true;
	}

	public void clearKeyPair() {
		this.keypair = null;
	}

	/**
	 * Requires generateKeyPair to have succeeded first; with keypair null, this throws
	 * NullPointerException.
	 */
	public String getGeneratedPublicKey() {
		String pubKeyStr = null;
		PublicKey key = this.keypair.getPublic();
		pubKeyStr = Base64Service.encode(key.getEncoded());
		return pubKeyStr;
	}

	/**
	 * Same precondition as getGeneratedPublicKey; returns the Base64 of the private key's encoded
	 * form.
	 */
	public String getGeneratedPrivateKey() {
		String prvKeyStr = null;
		PrivateKey key = this.keypair.getPrivate();
		prvKeyStr = Base64Service.encode(key.getEncoded());
		return prvKeyStr;
	}

	/**
	 * Shows the certificate in a modal VerifyDialog2. Blank input, an invalid component, or a load
	 * error only produce debug output.
	 */
	public void displayCertInfo(String certStr) {
		if ((certStr == null) || (certStr.trim().length() == 0)) {
			debug("Certificate String supplied cannot be null Or blank.");
		} else {
			if (!this.isComponentValid) {
				debug("Validity Expired");
			} else {
				VerifyDialog2 vd = new VerifyDialog2(true);

				try {
					vd.loadAndDisplayCertificateInfo(certStr);
				} catch (Exception ex1) {
					debug("Unable to display certificate info, Error:"
							+ ex1.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the absolute path of a temporary file from PrivilagedFunctions. It returns null when
	 * creation fails or yields no file.
	 */
	public String createTempFile(String fileName) {
		String filePath = null;
		try {
			File tmp = PrivilagedFunctions.createTempFile(fileName);
			if (tmp != null)
				filePath = tmp.getAbsolutePath();
		} catch (Exception ex1) {
			if (this.isDebug) {
				ex1.printStackTrace();
			}
		}
		return filePath;
	}

	public String selectFile() {
		return openFileDialogGetFilePath();
	}

	public String selectFileToSave() {
		return openSaveDialogGetFilePath();
	}

	public String selectFileToSave(String fileName) {
		return openSaveDialogGetFilePath(fileName);
	}

	/**
	 * Opens urlStr as a local file path with the desktop's default application. Without desktop
	 * support, desktop stays null, open throws NullPointerException, and the caught failure
	 * returns false.
	 */
	public boolean showDocument(final String urlStr, final String targetStr) {
		Boolean result = Boolean.valueOf(false);
		try {
			result = (Boolean) AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run() {
							try {
								Desktop desktop = null;
								if (Desktop.isDesktopSupported()) {
									desktop = Desktop.getDesktop();
								}
								desktop.open(new File(urlStr));
								return Boolean.valueOf(true);
							} catch (Exception ex) {
								ex.printStackTrace(System.out);
							}
							return Boolean.valueOf(false);
						}
					});
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return result.booleanValue();
	}

	/**
	 * Stores CertSeriNO as serialNo, then signs data with SigningServiceSHA2 using the cached or
	 * selected key. Returns the Base64 result or null. The serial only matters when no key is
	 * cached.
	 */
	public String signTextSHA2(String data, String CertSeriNO) {

		serialNo = CertSeriNO;
		this.functionName = "signText(orgText):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		debug("SIGN CHECK 1 data:" + data);
		String hash = null;
		debug("isSignAllow():" + isSignAllow());
		if (!isSignAllow())
			return null;
		try {
			if (!isReadyToSignWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				debug("ClientPrivateKey IS NULL");
			}
			debug("SIGN CHECK 3 Data to sign:" + data);
			hash = Base64Service.encode(SigningServiceSHA2.signStringSHA2(
					this.clientPrivateKey, data));
			debug("SIGN CHECK 3 hash:" + hash);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return hash;
	}

	/**
	 * Same as signTextSHA2, except that classCert is recorded as well, so a dialog can prefer that
	 * certificate class.
	 */
	public String signTextSHA2Map(String data, String classCert,
			String CertSeriNO) {

		serialNo = CertSeriNO;
		this.certClass = classCert;
		this.functionName = "signText(orgText):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		debug("SIGN CHECK 1 data:" + data);
		String hash = null;
		debug("isSignAllow():" + isSignAllow());
		if (!isSignAllow())
			return null;
		try {
			if (!isReadyToSignWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				debug("ClientPrivateKey IS NULL");
			}
			debug("SIGN CHECK 3 Data to sign:" + data);
			hash = Base64Service.encode(SigningServiceSHA2.signStringSHA2(
					this.clientPrivateKey, data));
			debug("SIGN CHECK 3 hash:" + hash);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return hash;
	}

	/**
	 * File counterpart of signTextSHA2, using SigningServiceSHA2.signFileAsStreamSHA2.
	 */
	public String signFileSHA2(String fileName) {
		this.functionName = "signFile(filePath):";
		String hash = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return null;
		try {
			if (!isReadyToSignWithRights())
				return null;
			hash = Base64Service.encode(SigningServiceSHA2
					.signFileAsStreamSHA2(this.clientPrivateKey, fileName));
			debug("Hash for File :" + fileName + " : " + hash);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return hash;
	}

	public String signURLDataSHA2(String url) {
		this.functionName = "signURLData(filePath):";
		String hash = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return null;
		try {
			if (!isReadyToSignWithRights())
				return null;
			hash = Base64Service.encode(SigningServiceSHA2.signDataFromURLSHA2(
					this.clientPrivateKey, url));
			debug("Hash for URL :" + url + " : " + hash);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
		}
		return hash;
	}

	/**
	 * SigningServiceAttachMode3 receives SHA256withRSA and servDateObject, which starts as null.
	 */
	public String signStringAttachedModeSHA2(String strToSign) {
		this.functionName = "signFile(filePath):";
		String signeddStr = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return signeddStr;
		try {
			if (!isReadyToSignWithRights())
				return signeddStr;

			signeddStr = SigningServiceAttachMode3.signStringAttachedMode(
					strToSign, this.clientPrivateKey, this.preferedCert,
					"SHA256withRSA", this.servDateObject);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			signeddStr = null;
		}
		return signeddStr;
	}

	/**
	 * certSerial steers any dialog. serverdate is parsed by DateUtility before signing, and a
	 * parse failure is caught and returns false.
	 */
	public boolean signFileAttachedModeSHA2(String fileName,
			String destFileName, String serverdate, String certSerial) {
		this.functionName = "signFile(filePath):";
		this.serialNo = certSerial;
		boolean isSigned = false;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return isSigned;
		}

		if (!isSignAllow())
			return isSigned;
		try {
			if (!isReadyToSignWithRights())
				return isSigned;
			Date serverDate = DateUtility.getDateFromString(serverdate);

			isSigned = SigningServiceAttachMode3.signFileAttachedMode(
					fileName, this.clientPrivateKey, this.preferedCert,
					destFileName, "SHA256withRSA", serverDate);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			isSigned = false;
		}
		return isSigned;
	}

	/**
	 * Writes the decoded Base64 content to a temporary file named fileName, then signs that file
	 * into destFilePath. The canonical temp path replaces fileName before signing. Any error,
	 * including a null temp path, returns false.
	 */
	public boolean signFileAttachedModeSHA2Base64(String base64Str,
			String fileName, String destFilePath, String serverdate) {
		this.functionName = "signFile(filePath):";
		boolean isSigned = false;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return isSigned;
		}

		if (!isSignAllow())
			return isSigned;
		try {
			if (!isReadyToSignWithRights())
				return isSigned;
			debug("Signing file , Please wait....");
			Date serverDate = DateUtility.getDateFromString(serverdate);
			File base64File = new File(createTempFile(fileName));
			try (FileOutputStream fos = new FileOutputStream(base64File)) {
				fos.write(Base64Service.decode(base64Str));
				fos.flush();
			}
			fileName = base64File.getCanonicalPath();
			isSigned = SigningServiceAttachMode3.signFileAttachedMode(
					fileName, this.clientPrivateKey, this.preferedCert,
					destFilePath, "SHA256withRSA", serverDate);
			debug("Signing file completed");
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			isSigned = false;
		}
		return isSigned;
	}

	/**
	 * URL counterpart of the attached SHA-256 signers; it passes servDateObject rather than a
	 * parsed date.
	 */
	public boolean signURLAttachedModeSHA2(String url, String destFileName) {
		this.functionName = "signFile(filePath):";
		boolean isSigned = false;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return isSigned;
		}

		if (!isSignAllow())
			return isSigned;
		try {
			if (!isReadyToSignWithRights())
				return isSigned;

			isSigned = SigningServiceAttachMode3.signURLAttachedMode(url,
					this.clientPrivateKey, this.preferedCert, destFileName,
					"SHA256withRSA", this.servDateObject);
			debug("URL :" + url + " is signed : " + isSigned);
		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			isSigned = false;
		}
		return isSigned;
	}

	/**
	 * Mode-3 counterpart of getSignerFromAttachedModeFile; no certificate is selected.
	 */
	public String getSignerFromAttachedModeFileSHA2(String inFile) {
		this.functionName = "signFile(filePath):";
		String signerCert = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return signerCert;
		try {

			signerCert = SigningServiceAttachMode3
					.retrieveSigerFromAtModeFile(inFile);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			signerCert = null;
		}
		return signerCert;
	}

	/**
	 * Mode-3 counterpart of getSignerFromAttachedModeURL.
	 */
	public String getSignerFromAttachedModeURLSHA2(String inURL) {
		this.functionName = "getSignerFromAttachedModeURL(url):";
		String signerCert = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return signerCert;
		try {

			signerCert = SigningServiceAttachMode3
					.retrieveSigerFromAtModeURL(inURL);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			signerCert = null;
		}
		return signerCert;
	}

	/**
	 * Mode-3 counterpart of getSignerFromAttachedModeBase64.
	 */
	public String getSignerFromAttachedModeBase64SHA2(String inb64) {
		this.functionName = "getSignerFromAttachedModeURL(url):";
		String signerCert = null;
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}

		if (!isSignAllow())
			return signerCert;
		try {

			signerCert = SigningServiceAttachMode3
					.retrieveSigerFromAtModeFromBase64(inb64);

		} catch (Exception ex1) {
			ex1.printStackTrace(System.out);
			signerCert = null;
		}
		return signerCert;
	}

	/**
	 * SigningServiceSHA2 counterpart of verifyText, with the same input checks and false on any
	 * failure.
	 */
	public boolean verifyTextSHA2(String text, String hash, String tmppubKey) {
		this.functionName = "verifyTextSHA2(orgText,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((text == null) || (text.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		if ((tmppubKey == null) || (tmppubKey.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		try {
			PublicKey tempPublicKey = loadPublicKeyFromString(tmppubKey);
			result = SigningServiceSHA2.verifyStringSHA2(tempPublicKey, hash,
					text);
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}
		return result;
	}

	/**
	 * SigningServiceSHA2 counterpart of verifyFile.
	 */
	public boolean verifyFileSHA2(String file, String hash, String pubKey) {
		this.functionName = "verifyFile(filePath,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((file == null) || (file.trim().length() == 0)) {
			debug("Verify: file value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: hash value missing");
			return false;
		}
		if ((pubKey == null) || (pubKey.trim().length() == 0)) {
			debug("Verify: publicKey value missing");
			return false;
		}
		try {
			PublicKey tempPublicKey = loadPublicKeyFromString(pubKey);

			result = SigningServiceSHA2.verifyFileSHA2(tempPublicKey, hash,
					file);

		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * SigningServiceSHA2 counterpart of verifyFormURL.
	 */
	public boolean verifyFormURLSHA2(String url, String hash, String tmppubKey) {
		this.functionName = "verifyFromURLSHA2(url,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((url == null) || (url.trim().length() == 0)) {
			debug("Verify: File URL value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		if ((tmppubKey == null) || (tmppubKey.trim().length() == 0)) {
			debug("Verify: text value missing");
			return false;
		}
		try {
			PublicKey tempPublicKey = loadPublicKeyFromString(tmppubKey);
			result = SigningServiceSHA2.verifyDataFromHttpURLSHA2(
					tempPublicKey, hash, url);
			debug("result:" + result);
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * Mode-3 counterpart of verifyStringAttachedMode: returns the verifier's output, or null.
	 */
	public String verifyStringAttachedModeSHA2(String textToVerify) {
		this.functionName = "verifyStringAttachedMode(textToVerify):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		String result = null;

		if ((textToVerify == null) || (textToVerify.trim().length() == 0)) {
			debug("Verify: input value missing");
			return null;
		}

		try {

			result = SigningServiceAttachMode3
					.verifyStringAttachedMode(textToVerify);

		} catch (Exception ex1) {
			debug(ex1);
			result = null;
		}

		return result;
	}

	/**
	 * Mode-3 counterpart of verifyFileAttachedMode.
	 */
	public boolean verifyFileAttachedModeSHA2(String infile,
			String originalOutFile) {
		this.functionName = "verifyFile(filePath,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((infile == null) || (infile.trim().length() == 0)) {
			debug("Verify: file value missing");
			return false;
		}
		if ((originalOutFile == null) || (originalOutFile.trim().length() == 0)) {
			debug("Verify: output File value is value missing");
			return false;
		}

		try {

			result = SigningServiceAttachMode3.verifyFileAttachedMode(infile,
					originalOutFile);

		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * Mode-3 counterpart of verifyURLAttachedMode.
	 */
	public boolean verifyURLAttachedModeSHA2(String url, String originalOutFile) {
		this.functionName = "verifyFile(filePath,hash,pubkey):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((url == null) || (url.trim().length() == 0)) {
			debug("Verify: URL value missing");
			return false;
		}
		if ((originalOutFile == null) || (originalOutFile.trim().length() == 0)) {
			debug("Verify: output File value is value missing");
			return false;
		}

		try {

			result = SigningServiceAttachMode3.verifyURLAttachedMode(url,
					originalOutFile);

		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}

		return result;
	}

	/**
	 * Same dialog flow as verifyTextWithDialog, using the dialog's SHA2 data setter.
	 */
	public boolean verifyTextWithDialogSHA2(String text, String hash,
			String base64Cert) {
		this.functionName = "verifyTextWithDialog(orgText,hash,certStr):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((text == null) || (text.trim().length() == 0)) {
			debug("Verify: Text value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: hash value missing");
			return false;
		}
		if ((base64Cert == null) || (base64Cert.trim().length() == 0)) {
			debug("Verify: publicKey value missing");
			return false;
		}

		VerifyDialog2 dig = getVerfyDialog(true);
		try {
			dig.setDataVerificationInfoSHA2(base64Cert, hash, text);
			result = dig.verify();
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}
		return result;
	}

	/**
	 * Same dialog flow as verifyFileWithDialog, using the dialog's SHA2 file setter.
	 */
	public boolean verifyFileWithDialogSHA2(String file, String hash,
			String base64Cert) {
		this.functionName = "verifyFileWithDialog(filePath,hash,certStr):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((file == null) || (file.trim().length() == 0)) {
			debug("Verify: file value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: hash value missing");
			return false;
		}
		if ((base64Cert == null) || (base64Cert.trim().length() == 0)) {
			debug("Verify: publicKey value missing");
			return false;
		}

		VerifyDialog2 dig = getVerfyDialog(true);
		try {
			dig.setLocalFileVerificationInfoSHA2(base64Cert, hash, file);
			result = dig.verify();
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}
		return result;
	}

	/**
	 * Unlike verifyURLWithDialog, this one uses VerifyDialog2 obtained through getVerfyDialog.
	 */
	public boolean verifyURLWithDialogSHA2(String url, String hash,
			String base64Cert) {
		this.functionName = "verifyURLWithDialogSHA2(url,hash,certStr):";
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return false;
		}
		boolean result = false;

		if ((url == null) || (url.trim().length() == 0)) {
			debug("Verify: URL value missing");
			return false;
		}
		if ((hash == null) || (hash.trim().length() == 0)) {
			debug("Verify: hash value missing");
			return false;
		}
		if ((base64Cert == null) || (base64Cert.trim().length() == 0)) {
			debug("Verify: publicKey value missing");
			return false;
		}

		VerifyDialog2 dig = getVerfyDialog(true);
		try {
			dig.setURLVerificationInfoSHA2(base64Cert, hash, url);
			result = dig.verify();
		} catch (Exception ex1) {
			debug(ex1);
			result = false;
		}
		return result;
	}

	public String getComponentExpiryDate() {
		return SystemCheck.getExpiryDate();
	}

	public String getComponentVersion() {
		return "PKI Version 3";
	}

	/**
	 * Appends a comma after each entry from SystemCheck.getUrls, so hosts a and b give a,b, with a
	 * trailing comma. An empty array gives an empty string.
	 */
	public String getComponentLicensedHostNames() {
		String[] urls = SystemCheck.getUrls();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < urls.length; i++) {
			sb.append(urls[i] + ",");
		}
		return sb.toString();
	}

	/**
	 * Returns an empty string rather than null when certSerial is null or empty. Otherwise it
	 * records the serial, also in the static serialNoselect, and returns signTextSHA2's Base64
	 * result or null.
	 */
	public String getSignDialog(String data, String certSerial)
			throws CertificateException, NoSuchAlgorithmException, IOException {
		String certStr = certSerial;
		String hashData = "";
		if ((certSerial != null) && (!certSerial.equalsIgnoreCase(""))) {
			this.serialNo = certSerial;
			setSerialNoselect(certSerial);
			hashData = signTextSHA2(data, "");
		}
		return hashData;
	}

	/*
	 * Key must be at least 3 characters long and must not contain white spaces
	 */
	public String decrypt(String name, String keyString) throws Exception {
		// Reverses encrypt: Base64-decodes name, then runs Blowfish and removes the PKCS7 padding.
		// A null keyString throws NullPointerException at the length check.
		if (!this.isComponentValid) {
			debug("validity expired");
			return null;
		}
		// For example, ab fails on length and a b fails on the space, so both return null, while
		// abc passes.
		if ((keyString.length() < 3) || (keyString.contains(" "))) {
			debug("key should be more than 3 characters and  white space not allowed");
			return null;
		}
		BlowfishEngine engine = new BlowfishEngine();
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine);
		StringBuffer result = new StringBuffer();
		KeyParameter key = new KeyParameter(keyString.getBytes());
		cipher.init(false, key);
		byte[] out = Base64.decode(name);
		// getOutputSize returns the full ciphertext length, so bytes past the real plaintext stay
		// zero. For example, 8 ciphertext bytes of hello decrypt into hello followed by three zero
		// bytes.
		byte[] out2 = new byte[cipher.getOutputSize(out.length)];
		int len2 = cipher.processBytes(out, 0, out.length, out2, 0);
		cipher.doFinal(out2, len2);
		String s2 = new String(out2);
		// Drops those zero bytes; any zero character inside the plaintext itself is dropped too.
		for (int i = 0; i < s2.length(); i++) {
			char c = s2.charAt(i);
			if (c != 0) {
				result.append(c);
			}
		}

		return result.toString();
	}

	/*
	 * Key must be at least 3 characters long and must not contain white spaces
	 */
	public String encrypt(String value, String keyString) throws Exception {
		// Blowfish with the key's default-charset bytes and PKCS7 padding, with Base64 output. No
		// IV or chaining mode is applied, so the same value and key always give the same
		// ciphertext.
		if (!this.isComponentValid) {
			debug("Validity Expired");
			return null;
		}
		if ((keyString.length() < 3) || (keyString.contains(" "))) {
			debug("key should be more than 3 characters and  white space not allowed");
			return null;
		}
		BlowfishEngine engine = new BlowfishEngine();
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine);
		KeyParameter key = new KeyParameter(keyString.getBytes());
		cipher.init(true, key);
		byte[] in = value.getBytes();
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len1 = cipher.processBytes(in, 0, in.length, out, 0);
		try {
			cipher.doFinal(out, len1);
		} catch (CryptoException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		String s = new String(Base64.encode(out));
		return s;
	}

	// dsc encryption decryption

	public ArrayList<String> decryptDataNprocure(
			ArrayList<String> dataToDecrypt, String serialnumber) {
		// Decrypts each entry with decryptText, in order. Unlike decryptAnyText, a failed entry
		// becomes null instead of aborting the whole list.
		this.serialNo = serialnumber;
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < dataToDecrypt.size(); i++) {
			result.add(this.decryptText(dataToDecrypt.get(i)));
		}
		System.out.println("decrypted" + result);
		return result;
	}

	/**
	 * Generates splitCriteria four-character salts and encrypts salt i under primary key i. When
	 * the secondary list has exactly splitCriteria keys, salt i is also encrypted under secondary
	 * key i. The concatenated salts are then appended, encrypted under the client's own key. With
	 * splitCriteria 3 and three secondary keys, the result holds 7 entries.
	 */
	public ArrayList<String> encryptDataNprocure(int splitCriteria,
			ArrayList<String> publicKeyStringPrimary,
			ArrayList<String> publicKeySecondary, String serialnumber,
			PKICtrl ctrl) throws Exception {

		this.serialNo = serialnumber;
		// Salts and encryption go through ctrl, which may be another instance holding its own
		// selection state.
		ArrayList<String> salts = ctrl.getSaltString(4, splitCriteria);
		ArrayList<String> result = new ArrayList<String>();
		if (publicKeyStringPrimary.size() == salts.size()) {
			for (int i = 0; i < publicKeyStringPrimary.size(); i++) {
				result.add(ctrl.encryptText(salts.get(i),
						publicKeyStringPrimary.get(i)));
			}// n keys with one salt string
			if ((publicKeySecondary.size() > 0)
					&& (publicKeySecondary.size() == splitCriteria)) {
				for (int i = 0; i < publicKeyStringPrimary.size(); i++) {
					result.add(ctrl.encryptText(salts.get(i),
							publicKeySecondary.get(i)));
				}// nkeys with one salt string (using different keys)
			}
			String keyString = "";
			for (int i = 0; i < salts.size(); i++)
				keyString += salts.get(i);
			// Salt characters include no whitespace, so trim leaves the join unchanged; for
			// example, aB3x, Kp7m and zz19 join to the 12-character aB3xKp7mzz19.
			String keyString1 = keyString.trim();

			if (!isEncryptionAllow())
				return null;
			if (!isReadyToEncryptWithRights())
				return null;
			if (this.clientPublicKey == null) {
				debug("client public key is null");
			}
			// A non-null clientPublicKey takes encryptText's supplied-key path. If it is null,
			// ctrl's own certificate path runs instead.
			result.add(ctrl.encryptText(keyString1, this.clientPublicKey));
			System.out.println("encrypted" + result);
			return result;
		}
		// Reached when the primary key count differs from splitCriteria, since the salt list
		// always has that size.
		throw new Exception("public key is not size of split criteria");
	}

	/**
	 * Blowfish-encrypts each value with the same keyVal, keeping the keys. Any exception, such as
	 * a null value, empties the result. An invalid keyVal does not throw; encrypt returns null, so
	 * every value maps to null.
	 */
	public Map encryptMap(Map values, String keyVal) {
		Map resultmap = new HashMap<>();
		try {

			Iterator<Map.Entry<String, String>> iterator = values.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				System.out.println("Key : " + entry.getKey() + " Value :"
						+ entry.getValue());
				String encrypmap = this.encrypt(entry.getValue(), keyVal);
				resultmap.put(entry.getKey(), encrypmap);
			}
		} catch (Exception e) {

			e.printStackTrace();
			resultmap.clear();
		}

		return resultmap;
	}

	/**
	 * On an exception, the entries decrypted so far are kept and the rest are missing.
	 */
	public Map<String, String> decryptMap(Map<String, String> values,
			String keyVal) {
		Map<String, String> resultmap = new HashMap<String, String>();
		try {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				String decryptmap = this.decrypt(entry.getValue(), keyVal);
				resultmap.put(entry.getKey(), decryptmap);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return resultmap;
	}

	/**
	 * Selects the certificate first, then encrypts every value under its public key. Returns null
	 * when not ready; an exception leaves a partial map.
	 */
	public Map encryptMapDSC(Map values, String srno) {
		Map resultmap = new HashMap<>();
		this.serialNo = srno;
		try {
			if (!isEncryptionAllow()) {
				return null;
			}
			if (!isReadyToEncryptWithRights()) {
				return null;
			}
			if (this.clientPublicKey == null) {
				debug("client public key is null");
			}
			Iterator<Map.Entry<String, String>> iterator = values.entrySet()
					.iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();

				System.out.println("Key : " + entry.getKey() + " Value :"
						+ entry.getValue());
				String encrypmap = encryptText(entry.getValue(),
						this.clientPublicKey);
				resultmap.put(entry.getKey(), encrypmap);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return resultmap;
	}

	/**
	 * Uses decryptText per value, which catches its own errors, so failed values map to null.
	 */
	public Map<String, String> decryptMapDSC(Map<String, String> values) {
		Map<String, String> resultmap = new HashMap<String, String>();
		try {
			for (Map.Entry<String, String> entry : values.entrySet()) {

				String decryptmap = this.decryptText(entry.getValue());
				resultmap.put(entry.getKey(), decryptmap);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return resultmap;
	}

	/**
	 * Only constructs an instance and stores the current time in server_date, formatted as
	 * day/month/year, hour:minute and zone.
	 */
	public static void main(String[] s) throws Exception {
		PKICtrl ctrl = new PKICtrl();
		ctrl.server_date = DateUtility.getDateStringFromDate(new Date(),
				"dd/MM/yyyy HH:mm Z");

	}

	/**
	 * A null URL returns false without consulting SystemCheck.
	 */
	public boolean checkValidityPKI(URL urlLink)
			throws MalformedURLException {
		SystemCheck sc = new SystemCheck();
		boolean flag = false;
		if (urlLink != null) {
			flag = sc.validateURL(urlLink);
		}

		return flag;
	}

	/**
	 * Negates SystemCheck's expiry result for the current server_date; a ParseException
	 * propagates.
	 */
	public boolean checkValidityDate() throws ParseException {
		SystemCheck sc = new SystemCheck();
		boolean flag = !sc.isComponentExpired(getServer_date());
		return flag;
	}

	/**
	 * MD5 of the UTF-8 bytes, turned into text by Base64Service.convertToString and stripped of
	 * spaces. It is static and uses no instance state.
	 */
	public static String stringtoMD5(String panNumber)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String text = "";
		byte[] digest = null;
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(panNumber.getBytes("UTF-8"));
		digest = md.digest();
		text = Base64Service.convertToString(digest, 0)
				.replace(" ", "").replace(" ", "");
		return text;
	}

	/**
	 * Returns two ciphertexts of data: the first under publicKey, the second under the selected
	 * certificate's key. serialno and certClass are recorded first to steer the dialog. Since a
	 * null or empty publicKey also takes the certificate path, both entries then use the
	 * certificate key.
	 */
	public ArrayList<String> encryptTextIffco(String data, String serialno,
			String certClass, String publicKey) throws CertificateException {
		this.functionName = "encryptText():";
		debug("Encryption started");
		ArrayList<String> enc_data = new ArrayList<String>();
		try {

			if (!this.isComponentValid) {
				debug("Validity Expired");
				return null;
			}
			this.serialNo = serialno;
			this.certClass = certClass;

			enc_data.add(encryptText(data, publicKey));
			enc_data.add(encryptText(data, ""));
			debug("Encryption complete");
			return enc_data;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			Logger.getLogger(PKICtrl.class.getName()).log(Level.SEVERE, null,
					ex);
			debug("Encryption not performed correctly");
		}
		return null;
	}

	/**
	 * Same flow as decryptTextMap, but serialNo and certClass are set inside the try, after the
	 * validity check.
	 */
	public String decryptTextIffco(String text, String srno, String certClass) {
		this.functionName = "decryptText(String):";
		if (!this.isComponentValid) {
			this.errorMsg = "Component is invalid.";
			debug("Error : Validity Expired");
			return null;
		}
		try {
			this.errorMsg = "Component is not prepared for decryption.";
			this.serialNo = srno;
			this.certClass = certClass;

			if (!isReadyToDecryptWithRights())
				return null;
			if (this.clientPrivateKey == null) {
				this.errorMsg = "Decryption Private key is null.";
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}
			if ((text == null) || (text.trim().length() == 0)) {
				this.errorMsg = "Text to Decrypt is null.";
				debug("Error : value to decrypt IS NULL");
				return null;
			}
			this.errorMsg = "Error while decryptString";

			String orgData = EncryptionService.decryptString(
					Base64Service.decode(text), this.clientPrivateKey);
			System.out.println("orgData" + orgData);
			debug("Decryption completed");
			this.errorMsg = null;
			this.ex = null;
			return orgData;
		} catch (Exception ex1) {
			this.errorMsg = (this.errorMsg + "\r\nText To Decrypt : " + text);
			this.ex = ex1;
			ex1.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * Returns X509Certificate's subject alternative names, which are null when the extension is
	 * absent. Each list pairs an Integer name type with its value.
	 */
	public Collection<List<?>> getsubjectAlternativeName(String certStr)
			throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService
				.loadCertificateFromBase64(certStr);
		return cert.getSubjectAlternativeNames();

	}

}
