/*
 * Runs client-side PKI work for a hosting web page as an applet: RSA encryption and decryption of
 * text, files and URL content, detached and attached-mode signatures, PDF and XML signing, and
 * reading fields out of Base64 certificates. init reads the applet parameters, runs validityCheck,
 * builds the status panel and may load a server RSA public key. Every operation then checks
 * isComponentValid before doing any work. Signing and decryption go through
 * isReadyToSignWithRights or isReadyToDecryptWithRights, which open a certificate chooser once and
 * cache the chosen key, certificate and chain in fields that later calls reuse until
 * clearCertSelection. The cryptography itself is done by static service classes; this class orders
 * the calls, writes progress to the panel and turns failures into null or false.
 */
package com.dalsadex.ctrl.pki;

import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.EncryptionService;
import com.dalsadex.pki.util.PDFSigService;
import com.dalsadex.pki.util.PrivilagedFunctions;
import com.dalsadex.pki.util.SigningService;
import com.dalsadex.pki.util.SigningServiceAttachMode3;
import com.dalsadex.pki.util.SigningServiceSHA2;
import com.dalsadex.pki.util.SystemCheck;
import com.dalsadex.pki.util.XMLSignatureService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.AccessController;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

/**
 * Most public methods report failure by returning null or false and printing a stack trace, so the
 * calling page must check every result; the certificate-field getters instead let parsing
 * exceptions reach the caller.
 */
public class PKICtrlPDF extends JApplet {

	public String getServer_date() {
		return server_date;
	}

	/**
	 * Changing the date here after init neither reruns validityCheck nor updates servDateObject,
	 * which is the date the attached-mode SHA2 signers receive.
	 */
	public void setServer_date(String server_date) {
		this.server_date = server_date;
	}

	/**
	 * Default RSA key for the encrypt methods that take no key; init loads it from the Base64
	 * 'strPubKey' parameter, and it stays null when that parameter is blank or fails to parse.
	 */
	private PublicKey serverPublicKey;
	private String server_date;
	/**
	 * Preferred-certificate hints from the applet parameters, handed to
	 * CertDialog1.setPreferedCertData on every selection; signPDFFileBase64 overwrites serialNo
	 * with its argument.
	 */
	private String serialNo;
	private String thumbPrint;
	/**
	 * Status panel; it is assigned only in validityCheck when the Java runtime check passes, and
	 * most methods write progress and errors to it, so they need it to be non-null.
	 */
	private PKICtrlPanel pki;
	private PrivateKey clientPrivateKey;
	/**
	 * Null after a decryption selection and non-null after a signing selection; isReadyToSign and
	 * isReadyToDecrypt use this to tell which kind of selection the cached clientPrivateKey came
	 * from.
	 */
	private Certificate[] selectedCertChain;
	private String clientPublicKey;
	private String clientCertStr;
	/**
	 * Certificate from the most recent selection; XML signing and the attached-mode signers pass
	 * it together with clientPrivateKey.
	 */
	private X509Certificate preferedCert;
	/**
	 * Starts true and is cleared by a failed init; every public operation that checks it returns
	 * early while it is false.
	 */
	private boolean isComponentValid = true;
	private boolean isCertPrefered;
	/**
	 * Starts true so that output before init is printed; init replaces it with the 'debug'
	 * parameter.
	 */
	private boolean isDebug = true;
	/**
	 * From 'ShowCertDialog'; only the signing selection receives it, while the decryption
	 * selection always passes true.
	 */
	private boolean showDialog = true;
	private String clientCertSrNo;
	private String clientCertThumbPrint;
	private String clientCertAlias;
	
	/**
	 * Read from 'isSignVisible' in init; signPDF passes true to PDFSigService.showSignature
	 * whatever this holds.
	 */
	private boolean isSignVisible;
	private String signatureRect;
	private String showOnPages;

	private String destDir = null;

	/**
	 * When true, validityCheck also requires SystemCheck.validateTimeDifference to accept the
	 * server date.
	 */
	private boolean checkTimeDiff = false;

	/**
	 * Breadcrumbs: each method records its name and the step it is about to try, so after a
	 * failure errorMsg names the last step attempted and ex holds the exception; the success paths
	 * reset errorMsg and ex to null.
	 */
	private String functionName = null;
	private String errorMsg = null;
	private Exception ex = null;

	/**
	 * Set from 'showExpired' in init, defaulting to true when the parameter is missing, blank or
	 * the literal text 'null'.
	 */
	private boolean isExpiredOn = true;
	/**
	 * Raw pipe-separated parameter text and its split form; the lists are null when the parameter
	 * is missing, blank or 'null'.
	 */
	private String allowedCANamesString;
	private String allowedCANamesList[];
	private String allowedCertClassesString;
	private String allowedCertClassesList[];

	// Keys to Generate
	private KeyPair keypair;
	/**
	 * Copied from CertDialog1 after each decryption selection; a signing selection leaves it
	 * unchanged.
	 */
	private boolean isCRLAccessible = false;
	
	/**
	 * Server date parsed in init; it stays null when the parameter is missing or cannot be parsed,
	 * and is then passed as null to the attached-mode SHA2 signers.
	 */
	private Date servDateObject=null;

	public PKICtrlPDF() {
	}

	/**
	 * Entry point the browser calls; it only resolves the debug flag and hands over to
	 * init(boolean).
	 */
	@Override
	public void init() {
		functionName = "init():";
		// Debug counts as true only when the trimmed value equals 'true' ignoring case, e.g. '
		// TRUE ' gives true while 'yes' or a missing parameter gives false.
		isDebug = Boolean.parseBoolean(((getParameter("debug") != null && getParameter("debug").trim().toLowerCase().equals("true"))
				? "true" : "false"));
		init(isDebug);
	}

	/**
	 * The order matters: parameters are read first, validityCheck then creates pki, and only after
	 * that is the server key loaded, because loadPublicKeyFromString reports failures through pki.
	 */
	public void init(boolean debug) {
		System.err.println("Component Updated on 25-02-2016 : jdoe ");
		System.err.println("Usage For Production environment");
		System.err.println("Component Expires on 10-01-2017 : jdoe ");
		functionName = "init(boolean):";
		isDebug = debug;
		debug("INIT CALLED");
		// errorMsg is set before each step that could fail, so if one of them throws out of init
		// the field names that step.
		errorMsg = "Unable to getProperty 'user.name'.";
		debug(System.getProperty("user.name"));
		errorMsg = "Unable to getParameter 'ServerDate'.";
		server_date = getParameter("ServerDate");
		if (server_date != null && server_date.trim().length() != 0) {
			try {
				// A parse failure is swallowed, leaving servDateObject null while server_date
				// keeps the raw text; validityCheck still accepts that text as non-blank.
				servDateObject = DateUtility.getDateFromString(server_date);
			} catch (Exception e) {
				
			}
		} else {
			errorMsg = "Server Date is Null";
		}
		debug("Server_date:" + server_date);

		// Boolean.valueOf gives true only for 'true' in any case, so any other non-blank text such
		// as 'yes' gives false, while a missing, blank or 'null' value keeps the default true.
		if (getParameter("showExpired") != null && !getParameter("showExpired").equalsIgnoreCase("null")
				&& getParameter("showExpired").length() != 0) {
			isExpiredOn = Boolean.valueOf(getParameter("showExpired"));
		} else {
			isExpiredOn = true;
		}
		debug("isExpiredOn is :" + isExpiredOn);

		allowedCANamesString = getParameter("allowedCANames");
		if (allowedCANamesString != null && !allowedCANamesString.equalsIgnoreCase("null") && allowedCANamesString.trim().length() > 0) {
			// split takes a regular expression, so the pipe is escaped; 'CA1|CA2' becomes [CA1,
			// CA2], and 'CA1||CA2' keeps an empty middle entry, [CA1, , CA2].
			allowedCANamesList = allowedCANamesString.split("\\|");
		} else {
			allowedCANamesList = null;
		}

		allowedCertClassesString = getParameter("allowedCertClasses");
		if (allowedCertClassesString != null && !allowedCertClassesString.equalsIgnoreCase("null")
				&& allowedCertClassesString.trim().length() > 0) {
			allowedCertClassesList = allowedCertClassesString.split("\\|");
		} else {
			allowedCertClassesList = null;
		}
		serialNo = getParameter("serialNo");
		thumbPrint = getParameter("thumbPrint");

		// parseBoolean returns false for null, so leaving out the parameter turns the flag off.
		showDialog = Boolean.parseBoolean(getParameter("ShowCertDialog"));

		checkTimeDiff = Boolean.parseBoolean(getParameter("checkTimeDiff"));
		debug("checkTimeDiff : " + checkTimeDiff);

		String serverPubKey = getParameter("strPubKey");
		isSignVisible = Boolean.parseBoolean(getParameter("isSignVisible"));

		showOnPages = getParameter("showOnPages");

		signatureRect = getParameter("signatureRect");
		// PDFSigService keeps this setting in static state; signPDF sets it again from its own
		// argument before each PDF signature.
		PDFSigService.showSignOnPages(showOnPages);

		// A certificate counts as preferred only when both serial number and thumbprint are
		// non-blank; one of them alone leaves isCertPrefered false.
		if (serialNo != null && thumbPrint != null && serialNo.trim().length() != 0 && thumbPrint.trim().length() != 0) {
			isCertPrefered = true;
		} else {
			isCertPrefered = false;
		}

		debug("Is Certificate Prefered ? : " + isCertPrefered);

		// On success validityCheck has also built pki; a false result marks the whole component
		// invalid, so every public operation that checks the flag returns early.
		if (validityCheck()) {
			// The server key is optional; without it the encrypt methods that take no key return
			// null.
			if (serverPubKey != null && serverPubKey.trim().length() > 0) {
				errorMsg = "Unable to load server public key.";
				serverPublicKey = loadPublicKeyFromString(serverPubKey);
				debug("Server public key loaded : " + serverPublicKey);
			}
			errorMsg = null;
			ex = null;
			pki.setLabelIcon("ncoin.png");
			pki.setLabelResourceMessage("message.init.Initialize");
		} else {
			errorMsg = "Invalid Component Usage.";
			isComponentValid = false;
		}
		// Called after pki may have stayed null, so this line runs even for an invalid component.
		debug("URL : -> " + getDocumentBase().toString());
	}

	/**
	 * Lets the page confirm that init succeeded before calling any operation.
	 */
	public boolean isvalid() {
		functionName = "isValid():";
		return isComponentValid;
	}

	/**
	 * Runs four checks in order: server date present, component not expired for that date, runtime
	 * version, and clock skew when checkTimeDiff is set; the skew check runs only if the earlier
	 * checks passed. It also creates pki and may clear isComponentValid.
	 */
	private boolean validityCheck() {
		functionName = "validityCheck():";
		boolean retValidity = true;
		if (server_date == null || server_date.trim().length() == 0) {
			errorMsg = "Server Date is Null";
			debug("Server_date is invalid.");
			isComponentValid = false;
			retValidity = false;
		}

		debug("isComponentValid:" + isComponentValid);

		// SystemCheck.isComponentExpired is given the raw server date text, so expiry is judged
		// against the server's clock and not the client's.
		if (!isComponentValid || SystemCheck.isComponentExpired(server_date)) {
			errorMsg = "Invalid execution parameter found." + " - on :" + server_date;
			retValidity = false;
			debug("Invalid execution parameter found.");
			retValidity = false;
		}

		// Accepts runtimes whose version text starts with 1.6, 1.7 or 1.8, e.g. '1.8.0_292' passes
		// and '11.0.2' fails; in the failing branch pki stays null.
		if (!(SystemCheck.getJavaRuntimeVersion().startsWith("1.6") || SystemCheck.getJavaRuntimeVersion().startsWith("1.7") || SystemCheck.getJavaRuntimeVersion().startsWith("1.8"))) {
			errorMsg = "Invalid Java version at client side: ";
			retValidity = false;
			JLabel lblError = new JLabel("Required windows with JRE version 1.6.x or 1.7.X");
			super.getContentPane().add(lblError);

			debug("Required windows with JRE version 1.6 or 1.7.");
			// getGraphics returns null while the applet is not yet displayable, hence the guard
			// before drawing.
			Graphics g = this.getGraphics();
			if (g != null) {
				g.setColor(Color.BLACK);
				g.setFont(new Font("ARIAL", Font.BOLD, 11));
				this.getGraphics().drawString("Required windows with JRE version 1.6.x or 1.7.X", 0, 0);
				g.dispose();
			}
		} else {
			// The only place the panel is created and attached to the applet.
			pki = new PKICtrlPanel();
			add(pki);
			// The expiry check is repeated here so that the panel, which now exists, can show the
			// expired message.
			if (!isComponentValid || SystemCheck.isComponentExpired(server_date)) {
				errorMsg = "Invalid execution parameter found." + " - on " + server_date;
				debug("Invalid execution parameter found.");
				pki.setLabelResourceMessage("errors.init.Validity.Expired");
				retValidity = false;
			} else {
				errorMsg = null;
				ex = null;
				retValidity = true;
			}
		}

		if (retValidity) {
			// Clock skew is checked last and only on an otherwise valid component; a failure shows
			// a message on the panel but does not itself clear isComponentValid, which init does
			// on a false return.
			if (checkTimeDiff) {
				debug("checking time difference between server & client.");
				if (SystemCheck.validateTimeDifference(server_date)) {
				} else {
					errorMsg = "Time Difference between server & Client is more than allowed difference.";
					if (pki != null) {
						pki.setLabelMessage("Error: Time Difference between Server & Client is too high.");
					}
					retValidity = false;
				}
			}
		}

		return retValidity;

	}

	/**
	 * Prints to standard output, not the error stream used for the banner lines, and only while
	 * debugging is on; null objects are skipped. It also overwrites functionName, so after a debug
	 * call the breadcrumb names debug and not the caller.
	 */
	private void debug(Object obj) {
		functionName = "debug(Object)";
		if (isDebug && obj != null) {
			System.out.println(obj);
		}
	}

	/**
	 * Expects Base64 of an X.509 SubjectPublicKeyInfo RSA key. Returns null on any failure, with
	 * errorMsg naming the failed step and ex holding the exception; the failure message goes to
	 * pki.
	 */
	private PublicKey loadPublicKeyFromString(String pubKey) {
		functionName = "loadPublicKeyFromString(String pubKey)";
		PublicKey serverPubKey = null;
		try {
			errorMsg = "Unable to load key specs.";
			// X509EncodedKeySpec takes the DER bytes of the SubjectPublicKeyInfo structure, which
			// is the form PublicKey.getEncoded returns for RSA keys.
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(Base64Service.decode(pubKey));

			errorMsg = "Unable to load key factory for RSA.";
			KeyFactory keyFact = KeyFactory.getInstance("RSA");

			errorMsg = "Unable to generate public key from key specs.";
			serverPubKey = keyFact.generatePublic(x509KeySpec);

			errorMsg = null;
			ex = null;
		} catch (Exception e) {
			ex = e;
			pki.setLabelResourceMessage("errors.loadPubKey.genPubKey");
		}

		return serverPubKey;
	}

	/**
	 * Lifecycle overrides only record the breadcrumb; the applet behaviour stays the JApplet
	 * default.
	 */
	public void start() {
		functionName = "start():";

		super.start();
	}

	public void stop() {
		functionName = "stop():";
		super.stop();
	}

	public void destroy() {
		functionName = "destroy:";
		super.destroy();
	}

	/**
	 * Encryption needs both a valid component and a server key; only encryptFileToFile(String,
	 * String) asks this first, the other encrypt paths reach the same null result through their
	 * null-key check.
	 */
	private boolean isEncryptionAllow() {
		functionName = "isEncryptionAllow():";
		if (isComponentValid == false) {
			return false;
		}
		if (serverPublicKey == null) {
			return false;
		}
		return true;
	}

	/**
	 * Signing currently depends only on component validity.
	 */
	private boolean isSignAllow() {
		functionName = "isSignAllow():";
		if (isComponentValid == false) {
			return false;
		}
		return true;
	}

	// ----------------------------------------------------------------------------------
	public String decryptText(String text) {
		// Decrypts Base64 ciphertext with the key cached by isReadyToDecrypt, opening certificate
		// selection on first use. Returns the plaintext or null; when an exception occurs, the
		// input text is appended to errorMsg after the name of the failing step.
		String orgData;
		functionName = "decryptText(String):";
		if (isComponentValid == false) {
			errorMsg = "Component is invalid.";
			pki.setLabelMessage("Error : Validity Expired.");
			debug("Error : Validity Expired");
			return null;
		}
		try {
			errorMsg = "Component is not prepared for decryption.";
			// Throws CertificateException when the selection step itself failed with an exception;
			// the catch below turns that into null.
			if (!isReadyToDecryptWithRights()) {
				return null;
			}

			if (clientPrivateKey == null) {
				errorMsg = "Decryption Private key is null.";
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}

			if (text == null || text.trim().length() == 0) {
				errorMsg = "Text to Decrypt is null.";
				debug("Error : value to decrypt IS NULL");
				return null;
			}

			pki.setLabelMessage("Decrypting Data");

			debug("clientPrivateKey:" + clientPrivateKey);
			errorMsg = "Error while decryptString";
			// The text is Base64-decoded before EncryptionService.decryptString, so it must be the
			// Base64 output that encryptText produces.
			orgData = EncryptionService.decryptString(Base64Service.decode(text), clientPrivateKey);

			pki.setLabelMessage("Decryption completed");
			debug("Decryption completed");

			errorMsg = null;
			ex = null;
			return orgData;
		} catch (Exception e) {
			// errorMsg still holds the step that was running when the exception was thrown, so
			// this gives, e.g., 'Error while decryptString' followed by the input.
			errorMsg = errorMsg + "\r\nText To Decrypt : " + text;
			ex = e;
			e.printStackTrace(System.out);
			pki.setLabelMessage("Errors : Decryption failed.");
		}

		return null;
	}

	private boolean decryptStream(InputStream ins, PrivateKey key, OutputStream outs) {
		// Shared by the file and URL decrypt methods; the caller opens and closes both streams.
		// Returns false for an empty input, a null output, a missing key or any exception, showing
		// the reason on the panel.
		functionName = "decryptStream(String url):";
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
			debug("Validity Expired");
			return false;
		}

		try {
			if (key == null) {
				debug("Error : ClientPrivateKey IS NULL");
				return false;
			}

			// A null input becomes an empty stream so that it fails the empty check below with the
			// same message.
			PushbackInputStream in = new PushbackInputStream(ins == null ? InputStream.nullInputStream() : ins);
			// One byte is read to detect empty content and pushed back so the decryptor still sees
			// the whole stream from its first byte.
			int first = in.read();
			if (first == -1) {
				pki.setLabelMessage("Supplied input content must not be empty.");
				debug("Supplied input content is empty.");
				return false;
			}
			in.unread(first);

			// The output is checked only after the input, so an empty input is reported even when
			// the output is also missing.
			if (outs == null) {
				pki.setLabelMessage("Unable to write output file.");
				debug("Unable to write output file.");
				return false;
			}

			EncryptionService.decryptStream(in, key, outs);

			pki.setLabelMessage("Decryption completed.");

			return true;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelMessage("Unable to decrypt supplied content.");
		}

		return false;
	}

	public String decryptFileToFile(String inFile,String outFile) {

		// Returns outFile on success and null otherwise; both streams come from
		// PrivilagedFunctions and are closed on the success and the exception path.
		String ret = null;
		functionName = "decryptFileToFile(String ile,String out):";
		FileOutputStream fout = null;
		FileInputStream fin = null;

		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			
		try {
			if (!isReadyToDecryptWithRights()) {
				return null;
			}

			if (clientPrivateKey == null) {
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}

			if (inFile == null || inFile.trim().length() == 0) {
				debug("Error : value to decrypt IS NULL");
				return null;
			}

			if (outFile == null || outFile.trim().length() == 0) {
				debug("Error : path for output content is null.");
				return null;
			}

			// Both streams are opened before decryptStream so its empty-input and null-output
			// checks see exactly what PrivilagedFunctions returned.
			fin = PrivilagedFunctions.getFileInputStream(inFile);
			
			fout = PrivilagedFunctions.getFileOutputStream(outFile);

			if (decryptStream(fin, clientPrivateKey, fout)) {
				pki.setLabelMessage("Decryption completed.");
				debug("Decryption completed.");
				ret = outFile;
			} else {
				pki.setLabelMessage("Unable to decrypt supplied cotent.");
				debug("Unable to decrypt supplied cotent.");
				ret = null;
			}

			if (fin != null) {
				fin.close();
			}
			if (fout != null) {
				// Flushed before closing so buffered plaintext reaches the file before outFile is
				// returned.
				fout.flush();
				fout.close();
			}

			return ret;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			// closeQuietly takes both streams and skips nulls, so it works whichever opening step
			// failed.
			IOUtils.closeQuietly(fin, fout);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}

	}

	public String decryptURLToFile(String url,String outFile) {

		// Same flow as decryptFileToFile, but the ciphertext is read from a URL through
		// PrivilagedFunctions.
		String ret = null;
		functionName = "decryptURLDataToLocalFile(String url):";
		FileOutputStream fout = null;
		InputStream uin = null;

		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			
		try {

			if (!isReadyToDecryptWithRights()) {
				return null;
			}

			if (clientPrivateKey == null) {
				debug("Error : ClientPrivateKey IS NULL");
				return null;
			}

			if (url == null || url.trim().length() == 0) {
				debug("Error : value to decrypt IS NULL");
				return null;
			}

			if (outFile == null || outFile.trim().length() == 0) {
				debug("Error : path for output content is null.");
				return null;
			}

			uin = PrivilagedFunctions.getInputStreamFromURL(url);
			fout = PrivilagedFunctions.getFileOutputStream(outFile);

			if (decryptStream(uin, clientPrivateKey, fout)) {
				pki.setLabelMessage("Decryption completed.");
				debug("Decryption completed.");
				ret = outFile;
			} else {
				pki.setLabelMessage("Unable to decrypt supplied cotent.");
				debug("Unable to decrypt supplied cotent.");
				ret = null;
			}
			if (uin != null) {
				uin.close();
			}
			if (fout != null) {
				fout.flush();
				fout.close();
			}

			return ret;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			IOUtils.closeQuietly(uin, fout);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}

	}

	/*
	 * Runs isReadyToDecrypt() in a privileged block; any error message it
	 * reports is rethrown as a CertificateException.
	 */
	private boolean isReadyToDecryptWithRights() throws CertificateException {
		// A StringBuffer carries the exception message out of the privileged block because the
		// anonymous action can capture only final locals. A null message is appended as the text
		// 'null', which is non-blank and still triggers the throw.
		functionName = "isReadyToDecryptWithRights():";
		final StringBuffer sb = new StringBuffer();
		// Running selection inside doPrivileged lets the key store and dialog work use this code's
		// own permissions even when the call comes from page script.
		Boolean result = (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					return isReadyToDecrypt();
				} catch (Exception e) {
					sb.append(e.getMessage());
					return false;
				}
			}
		});
		if (sb.toString() != null && sb.toString().trim().length() > 0) {
			throw new CertificateException(sb.toString());
		}
		// The boxed result from the action is unboxed on return; it is never null because both
		// branches of run return a boolean.
		return result;
	}

	private boolean isReadyToDecrypt() throws ParseException, KeyStoreException, NoSuchAlgorithmException, CertificateEncodingException,
			UnsupportedEncodingException, UnrecoverableKeyException {
		// Reuses the cached key only when selectedCertChain is null, i.e. when it came from a
		// decryption selection; after a signing selection the chooser opens again. A new selection
		// replaces clientPrivateKey, clientCertStr and clientCertAlias and clears the chain, which
		// in turn makes the next signing call select again.
		functionName = "isReadyToDecrypt():";
		CertDialog1 cert = null;
		debug("In Ready to Decrypt");

		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			
		// For example: signText fills the key and chain, decryptText then sees a chain and
		// reselects, clearing it, and a later signText reselects because the chain is null.
		if (clientPrivateKey != null && selectedCertChain == null) {
			return true;
		}

		debug("In Ready to Decrypt");

		cert = new CertDialog1(true, pki, server_date);

		debug("Selecting certificate");

		// Decryption always passes true for the dialog flag, whatever 'ShowCertDialog' says.
		cert.setPreferedCertData(serialNo, thumbPrint, true);

		cert.selectCertificateForEncryption();
		// Only decryption selection updates the CRL flag that isCRLAccessible reports.
		isCRLAccessible = cert.isCRLAccessible();

		preferedCert = cert.getReturnCertObject();
		debug("preferedCert:" + preferedCert);
		if (preferedCert != null) {
			debug("Certificate Selected Decrypt");
			clientPrivateKey = cert.getReturnPrivateKey();
			// Clearing the chain marks this key as a decryption key for the cache checks in both
			// ready methods.
			selectedCertChain = null;
			debug("clientPrivateKey:" + clientPrivateKey);
			clientCertStr = Base64Service.encode(preferedCert.getEncoded());
			clientCertAlias = cert.getReturnCertAlias();
			return true;
		} else {
			pki.setLabelResourceMessage("message.run.nocertificate");
			debug("No valid certificate selected.");
			return false;
		}

	}

	private String encryptText(String data, PublicKey tmpPubKey) {
		// Returns Base64 of the EncryptionService ciphertext, or null when the component is
		// invalid, the key is null or encryption throws; the panel shows progress, completion or
		// error.
		functionName = "encryptText():";
		if (isComponentValid == false) {
			return null;
		}

		pki.setLabelResourceMessage("message.encrypt.encryptionProgress");

		Object publicKey;
		String enc_data = null;

		publicKey = tmpPubKey;
		if (publicKey == null) {
			debug("Public key supplied is null");
			return null;
		}
		try {
			enc_data = Base64Service.encode(EncryptionService.encryptString(data, tmpPubKey));
			pki.setLabelResourceMessage("message.encrypt.encryptionComplete");
			return enc_data;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.encrypt.encryptionPerform");
			return null;
		}

	}

	public String encryptTextEXK(String data, String strPublicKey) {
		// Encrypts for a caller-supplied Base64 RSA key instead of the server key; an unparsable
		// key loads as null and the call returns null through the null-key check.
		PublicKey localPubKey = loadPublicKeyFromString(strPublicKey);
		return encryptText(data, localPubKey);
	}

	public String encryptText(String data) {
		// Uses the key from 'strPubKey'; returns null when none was configured.
		return encryptText(data, serverPublicKey);
	}

	private String encryptFile(String fileName, PublicKey tmpPubKey) {
		// Holds the whole ciphertext in memory and returns it as Base64; a null or blank file name
		// returns null.
		functionName = "encryptFile():";
		if (isComponentValid == false) {
			return null;
		}

		pki.setLabelResourceMessage("message.encrypt.encryptionProgress");

		Object publicKey;
		byte[] enc_fileBytes = null;
		String enc_fileData = null;

		publicKey = tmpPubKey;
		if (publicKey == null) {
			debug("Public key supplied is null");
			return null;
		}
		try {
			if (fileName != null && fileName.trim().length() > 0) {
				enc_fileBytes = EncryptionService.encryptFileGetBytes(fileName, tmpPubKey);
			} else {
				return null;
			}
			enc_fileData = Base64Service.encode(enc_fileBytes);

			pki.setLabelResourceMessage("message.encrypt.encryptionComplete");
			return enc_fileData;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.encrypt.encryptionPerform");
			return null;
		}

	}

	public String encryptFileEXK(String fileName, String strPublicKey) {
		// Same as encryptFile(String) but with a caller-supplied Base64 RSA key.
		PublicKey localPubKey = loadPublicKeyFromString(strPublicKey);
		return encryptFile(fileName, localPubKey);
	}

	public String encryptFile(String fileName) {
		return encryptFile(fileName, serverPublicKey);
	}

	private String encryptFileToFile(String fileName, PublicKey tmpPubKey, String toFile) {
		// Writes the ciphertext straight to toFile and returns that path; both names must be
		// non-blank, otherwise null is returned without touching any file.
		functionName = "encryptFile():";
		if (isComponentValid == false) {
			return null;
		}

		pki.setLabelResourceMessage("message.encrypt.encryptionProgress");

		Object publicKey;

		debug("this.serverPublicKey : " + serverPublicKey);
		debug("tmpPubKey : " + tmpPubKey);

		publicKey = tmpPubKey;
		if (publicKey == null) {
			debug("Public key supplied is null");
			return null;
		}

		try {
			debug("Writing to file : " + toFile);
			if (fileName != null && fileName.trim().length() > 0 && toFile != null && toFile.trim().length() > 0) {
				EncryptionService.encryptAndWriteToFile(fileName, tmpPubKey, toFile);
			} else {
				return null;
			}

			pki.setLabelResourceMessage("message.encrypt.encryptionComplete");
			return toFile;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.encrypt.encryptionPerform");
			return null;
		}

	}

	public String encryptFileToFileEXK(String fileName, String strPublKey, String toFile) {
		// Caller-key variant of encryptFileToFile.
		PublicKey tmpPubKey = loadPublicKeyFromString(strPublKey);
		return encryptFileToFile(fileName, tmpPubKey, toFile);

	}

	public String encryptFileToFile(String fileName, String toFile) {
		// The only wrapper that checks isEncryptionAllow first.
		debug("this.serverPublicKey : " + serverPublicKey);
		if (isEncryptionAllow()) {
			return encryptFileToFile(fileName, serverPublicKey, toFile);
		} else {
			return null;
		}

	}

	private String encryptURLData(String url, PublicKey tmpPubKey) {
		// Downloads and encrypts the URL content through EncryptionService and returns Base64 of
		// the ciphertext; a blank URL returns null.
		functionName = "encryptURLData():";
		if (isComponentValid == false) {
			return null;
		}

		pki.setLabelResourceMessage("message.encrypt.encryptionProgress");

		Object publicKey;
		byte[] enc_fileBytes = null;
		String enc_fileData = null;

		publicKey = tmpPubKey;
		if (publicKey == null) {
			debug("Public key supplied is null");
			return null;
		}
		try {
			if (url != null && url.trim().length() > 0) {
				enc_fileBytes = EncryptionService.encryptURLToBytes(url, tmpPubKey);
			} else {
				return null;
			}
			enc_fileData = Base64Service.encode(enc_fileBytes);

			pki.setLabelResourceMessage("message.encrypt.encryptionComplete");
			return enc_fileData;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.encrypt.encryptionPerform");
			return null;
		}

	}

	public String encryptURLDataEXK(String url, String strPublKey) {
		// Caller-key variant of encryptURLData.
		PublicKey tmpPubKey = loadPublicKeyFromString(strPublKey);
		return encryptURLData(url, tmpPubKey);
	}

	public String encryptURLData(String url) {
		return encryptURLData(url, serverPublicKey);
	}

	private String encryptURLToFile(String url, PublicKey tmpPubKey, String toFile) {

		functionName = "encryptFile():";
		if (isComponentValid == false) {
			return null;
		}

		pki.setLabelResourceMessage("message.encrypt.encryptionProgress");

		Object publicKey;

		publicKey = tmpPubKey;
		if (publicKey == null) {
			debug("Public key supplied is null");
			return null;
		}

		try {
			if (url != null && url.trim().length() > 0 && toFile != null && toFile.trim().length() > 0) {
				EncryptionService.encryptURLToFile(url, tmpPubKey, toFile);
			} else {
				return null;
			}
			pki.setLabelResourceMessage("message.encrypt.encryptionComplete");
			return toFile;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.encrypt.encryptionPerform");
			return null;
		}

	}

	public String encryptURLToFileEXK(String url, String strPublKey, String toFile) {
		// Caller-key variant of encryptURLToFile.
		PublicKey tmpPubKey = loadPublicKeyFromString(strPublKey);
		return encryptURLToFile(url, tmpPubKey, toFile);
	}

	public String encryptURLToFile(String url, String toFile) {
		return encryptURLToFile(url, serverPublicKey, toFile);
	}

	// ------------------------------------------------------------------------------------------

	public void clearCertSelection() {
		// Drops the cached selection so the next sign or decrypt call opens the chooser again;
		// preferedCert and isCRLAccessible keep their values.
		clientPrivateKey = null;
		clientPublicKey = null;
		clientCertAlias = null;
		clientCertSrNo = null;
		clientCertStr = null;
		clientCertThumbPrint = null;
		selectedCertChain = null;
	}

	public boolean verifyText(String text, String hash, String tmppubKey) {
		// Verifies a Base64 detached signature over text with a Base64 RSA public key and shows
		// the outcome on the panel. Blank inputs return false without touching the panel.
		boolean result;
		functionName = "verifyText(orgText,hash,pubkey):";

		PublicKey tempPublicKey;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;
		if (text == null || text.trim().length() == 0) {
			debug("Verify: text value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (tmppubKey == null || tmppubKey.trim().length() == 0) {
			debug("Verify: pubKey value missing");
			return false;
		}

		try {
			// Standard Base64 has no spaces, so a hash containing one is rejected without
			// attempting verification.
			if (hash.trim().indexOf(" ") >= 0) {
				result = false;
			} else {

				// A key that fails to load becomes null here, and loadPublicKeyFromString has
				// already shown its error on the panel before the verification outcome replaces
				// it.
				tempPublicKey = loadPublicKeyFromString(tmppubKey);
				result = SigningService.verifyString(tempPublicKey, hash, text);
				debug("result:" + result);
			}
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		if (result)
			pki.setLabelMessage("verified  successfully");
		else {
			pki.setLabelMessage("verification failed.");
		}
		return result;

	}

	public boolean verifyFormURL(String url, String hash, String tmppubKey) {
		// Same checks as verifyText, but SigningService fetches the signed content from the URL.
		boolean result;
		functionName = "verifyFromURL(url,hash,pubkey):";

		PublicKey tempPublicKey;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;
		if (url == null || url.trim().length() == 0) {
			debug("Verify: File URL value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: text value missing");
			return false;
		}

		if (tmppubKey == null || tmppubKey.trim().length() == 0) {
			debug("Verify: text value missing");
			return false;
		}

		try {
			if (hash.trim().indexOf(" ") >= 0) {
				result = false;
			} else {
				tempPublicKey = loadPublicKeyFromString(tmppubKey);
				// Shown before the download, which may take a while.
				pki.setLabelMessage("Please wait.......");
				result = SigningService.verifyDataFromHttpURL(tempPublicKey, hash, url);
				debug("result:" + result);
			}
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		if (result)
			pki.setLabelMessage("verified  successfully");
		else {
			pki.setLabelMessage("verification failed.");
		}
		return result;

	}

	public boolean verifyFile(String file, String hash, String pubKey) {
		// Same checks as verifyText, with the signed content read from a local file.
		boolean result;

		functionName = "verifyFile(filePath,hash,pubkey):";

		PublicKey tempPublicKey;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;
		if (file == null || file.trim().length() == 0) {
			debug("Verify: file value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (pubKey == null || pubKey.trim().length() == 0) {
			debug("Verify: publicKey value missing");
			return false;
		}

		try {
			if (hash.trim().indexOf(" ") >= 0) {
				result = false;
			} else {
				tempPublicKey = loadPublicKeyFromString(pubKey);
				result = SigningService.verifyFile(tempPublicKey, hash, file);
			}
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		if (result)
			pki.setLabelMessage("verified  successfully");
		else
			pki.setLabelMessage("verification failed.");
		return result;

	}

	public boolean verifyTextWithDialog(String text, String hash, String base64Cert) {
		// Verification runs in a modal VerifyDialog built from the Base64 certificate; unlike
		// verifyText this leaves the panel label untouched and returns the dialog's result.
		boolean result;
		functionName = "verifyTextWithDialog(orgText,hash,certStr):";

		VerifyDialog dig;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;

		if (text == null || text.trim().length() == 0) {
			debug("Verify: Text value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (base64Cert == null || base64Cert.trim().length() == 0) {
			debug("Verify: publicKey value missing");
			return false;
		}

		dig = null;

		try {
			if (hash.trim().indexOf(" ") >= 0) {
				result = false;
			} else {
				// The dialog is built through getVerfyDialog so its construction runs in a
				// privileged block.
				dig = getVerfyDialog(true);
				dig.setDataVerificationInfo(base64Cert, hash, text);
				result = dig.verify();
			}

		} catch (Exception e) {
			debug(e);
			result = false;
		}

		return result;
	}

	public boolean verifyFileWithDialog(String file, String hash, String base64Cert) {
		// Dialog-based verification of a local file against a Base64 certificate.
		boolean result;

		functionName = "verifyFileWithDialog(filePath,hash,certStr):";

		VerifyDialog dig;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;
		if (file == null || file.trim().length() == 0) {
			debug("Verify: file value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (base64Cert == null || base64Cert.trim().length() == 0) {
			debug("Verify: publicKey value missing");
			return false;
		}

		dig = null;

		try {
			if (hash.trim().indexOf(" ") >= 0) {
				result = false;
			} else {
				dig = getVerfyDialog(true);
				dig.setLocalFileVerificationInfo(base64Cert, hash, file);
				result = dig.verify();
			}
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		return result;
	}

	public boolean verifyURLWithDialog(String url, String hash, String base64Cert) {
		// Dialog-based verification of URL content against a Base64 certificate.
		boolean result;

		functionName = "verifyURLWithDialog(url,hash,certStr):";

		VerifyDialog dig;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;

		if (url == null || url.trim().length() == 0) {
			debug("Verify: URL value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (base64Cert == null || base64Cert.trim().length() == 0) {
			debug("Verify: publicKey value missing");
			return false;
		}

		dig = null;

		try {
			if (hash.trim().indexOf(" ") >= 0) {
				result = false;
			} else {
				dig = getVerfyDialog(true);
				dig.setURLVerificationInfo(base64Cert, hash, url);
				result = dig.verify();
			}
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		return result;
	}

	/* This Function is executed in the Privileged mode */
	private VerifyDialog getVerfyDialog(final boolean modal) {
		// Construction inside doPrivileged makes permission checks during VerifyDialog setup stop
		// at this frame and use this code's permissions rather than the calling page's.
		functionName = "getVerfyDialog(boolean modal):";
		VerifyDialog dlg = null;
		PrivilegedAction action = new PrivilegedAction() {
			public Object run() {
				VerifyDialog vd = new VerifyDialog(modal);
				return vd;
			}
		};
		dlg = (VerifyDialog) AccessController.doPrivileged(action);
		return dlg;
	}

	public String signText(String data) {
		// Returns Base64 of the signature SigningService produces over the text with the cached
		// signing key, selecting a certificate first if none is cached for signing.
		String hash = null;
		functionName = "signText(orgText):";
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			debug("SIGN CHECK 1" + " data:" + data);

		// isSignAllow is evaluated twice, once only for this debug line; it has no side effect
		// apart from the breadcrumb.
		debug("isSignAllow():" + isSignAllow());
		if (isSignAllow() == false) {
			return null;
		}
		try {
			if (!isReadyToSignWithRights()) {
				return null;
			}

			if (clientPrivateKey == null) {
				debug("ClientPrivateKey IS NULL");
			}
			debug("SIGN CHECK 3 Data to sign:" + data);

			hash = Base64Service.encode(SigningService.signString(clientPrivateKey, data));
			debug("SIGN CHECK 3 hash:" + hash);

			return hash;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}
	}

	public String signFile(String fileName) {
		// Signs the file with the streaming SigningService call and returns the Base64 signature,
		// or null on failure.
		functionName = "signFile(filePath):";

		String hash = null;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			if (isSignAllow() == false) {
			return null;
		}
		try {
			if (!isReadyToSignWithRights()) {
				return null;
			}

			pki.setLabelMessage("Signing file , Please wait....");

			hash = Base64Service.encode(SigningService.signFileAsStream(clientPrivateKey, fileName));
			pki.setLabelMessage("Signing file completed");
			debug("Hash for File :" + fileName + " : " + hash);

			return hash;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}
	}

	public String signURLData(String url) {
		// Signs content that SigningService fetches from the URL; the breadcrumb reuses the
		// signFile text.
		functionName = "signFile(filePath):";

		String hash = null;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			if (isSignAllow() == false) {
			return null;
		}
		try {
			if (!isReadyToSignWithRights()) {
				return null;
			}

			pki.setLabelMessage("Signing data at remote location , Please wait....");

			hash = Base64Service.encode(SigningService.signDataFromURL(clientPrivateKey, url));
			pki.setLabelMessage("Signing completed");
			debug("Hash for URL :" + url + " : " + hash);

			return hash;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}
	}

	private boolean signPDF(InputStream ins, OutputStream out, String rectangleData, String signOnPages) {
		// Core PDF signer behind every signPDF entry point. PDFSigService keeps its settings in
		// static state, so the rectangle, page list and visibility are set on every call, just
		// before signPDFFile, to avoid carrying over values from an earlier call.
		functionName = "signPDF(filePath):";

		if (isComponentValid == false) {
			debug("Validity Expired");
			return false;
		}

			if (isSignAllow() == false) {
			return false;
		}

		try {
			// Returns at once when an entry point has already made the selection, because the key
			// and chain are cached.
			if (isReadyToSignWithRights() == false) {
				return false;
			}

			PDFSigService.setSignatureRect(rectangleData);
			PDFSigService.showSignOnPages(signOnPages);
			PDFSigService.showSignature(true);

			// The chain from the signing selection is passed along with the key, which is why
			// signing requires selectedCertChain to be set.
			PDFSigService.signPDFFile(ins, out, clientPrivateKey, selectedCertChain, isDebug);

			System.out.println("File signing completed..");
			return true;

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

		return false;

	}

	public String signPDFFile(String sourceFile, String destFile, String rectangleData, String signOnPages) {
		// Checks readiness before opening either stream, so a cancelled selection returns null
		// before any file is opened; returns destFile on success.
		try {
			if (isReadyToSignWithRights() == false) {
				return null;
			}

			InputStream ins = PrivilagedFunctions.getFileInputStream(sourceFile);
			OutputStream out = PrivilagedFunctions.getFileOutputStream(destFile);

			if (!signPDF(ins, out, rectangleData, signOnPages)) {
				return null;
			}

			return destFile;

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;

	}
	
	
	/**
	 * Decodes the Base64 PDF into a temporary file, signs it and returns the
	 * path of the signed copy.
	 */
	public String signPDFFileBase64(String bytes, String rectangleData,
			String signOnPages , String certserial) {
		String filePathOutput=null;
		try {
			
			// The given serial becomes the preferred certificate for selection; a non-blank serial
			// also clears the cached selection so the chooser runs again with it. A null or blank
			// serial still overwrites serialNo but keeps any cached selection.
			this.serialNo=certserial;
			if (certserial != null && certserial.trim().length() > 0) {
				clearCertSelection();
			}

			if (isReadyToSignWithRights() == false) {
				return null;
			}

				String rectData = rectangleData;
				String signOnPage = signOnPages;
		
				// The decoded PDF is written to a temp file first because the PDF signer reads
				// from a stream opened on a path.
				File pdfFile = new File(createTmpFileGetFilePath("original.pdf"));
		
				// try-with-resources closes the temp file before it is reopened for reading below.
				try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
					fos.write(Base64Service.decode(bytes));
					fos.flush();
				}

				String filePathInput = pdfFile.getCanonicalPath();
				System.out.println("file path input:" + filePathInput);
				InputStream ins = PrivilagedFunctions
						.getFileInputStream(filePathInput);
		
				// get file name .. destData_Sign.PDF

				String path = filePathInput.substring(0, filePathInput.lastIndexOf(File.separatorChar));
				// Builds the output name beside the input, e.g. /tmp/original123.pdf gives path
				// /tmp, destData original123 and ext .pdf, so the output is
				// /tmp/original123_Sign.pdf. This relies on a dot after the last separator;
				// without one substring throws and the catch returns null.
				String destData = filePathInput.substring(
						filePathInput.lastIndexOf(File.separatorChar) + 1, filePathInput.lastIndexOf('.'));
				String ext = filePathInput.substring(filePathInput.lastIndexOf('.'));
				filePathOutput = path + File.separatorChar + destData + "_Sign" + ext; 

				System.out.println("file path output:" + filePathOutput);
				OutputStream out = PrivilagedFunctions
						.getFileOutputStream(filePathOutput);

				if (!signPDF(ins, out, rectData, signOnPage)) {
					return null;
				}

		} catch (Exception e) {
			e.printStackTrace(System.out);
			return null;
		}
		
				return filePathOutput;

	}
	
	/**
	 * Public wrapper returning the absolute path of a new temp file, or null when creation throws
	 * or yields null.
	 */
	public String createTmpFile(String fileName){
		String filePath=null;
		try{
			File tmp = PrivilagedFunctions.createTempFile(fileName);
			if(tmp!=null){
				filePath = tmp.getAbsolutePath();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return filePath;
	}

	public String signPDFURL(String url, String destFile, String rectangleData, String signOnPages) {
		// Signs a PDF downloaded from the URL into destFile and returns destFile, or null on
		// failure.
		try {
			if (isReadyToSignWithRights() == false) {
				return null;
			}

			InputStream ins = PrivilagedFunctions.getInputStreamFromURL(url);
			OutputStream out = PrivilagedFunctions.getFileOutputStream(destFile);

			if (signPDF(ins, out, rectangleData, signOnPages) == false) {
				return null;
			}

			return destFile;

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;

	}

	public String signPDFToTmp(String filePath, String rectangleData, String signOnPages) {
		// Signs a local PDF into a new temp file named from the source's file name and returns
		// that temp path.
		try {
			if (isReadyToSignWithRights() == false) {
				return null;
			}

			File f = new File(filePath);
			String tmpFileName = createTmpFileGetFilePath(f.getName());
			InputStream ins = PrivilagedFunctions.getFileInputStream(filePath);
			OutputStream out = PrivilagedFunctions.getFileOutputStream(tmpFileName);

			if (signPDF(ins, out, rectangleData, signOnPages) == false) {
				return null;
			}

			return tmpFileName;

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;

	}

	public String signPDFURLToTmp(String url, String destFileName, String rectangleData, String signOnPages) {
		// Signs a downloaded PDF into a temp file named from destFileName and returns that temp
		// path.
		try {
			if (isReadyToSignWithRights() == false) {
				return null;
			}
			String tmpFileName = createTmpFileGetFilePath(destFileName);
			InputStream ins = PrivilagedFunctions.getInputStreamFromURL(url);
			OutputStream out = PrivilagedFunctions.getFileOutputStream(tmpFileName);

			if (signPDF(ins, out, rectangleData, signOnPages) == false) {
				return null;
			}

			return tmpFileName;

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;

	}

	public String signPDFToLocal(String filePath, String rectangleData, String signOnPages) {
		// Signs a local PDF to a location the user picks in a save dialog and returns the chosen
		// path.
		try {
			if (isReadyToSignWithRights() == false) {
				return null;
			}
			
				String rectData = rectangleData;
				String signOnPage = signOnPages;
				System.out.println("Signing file , Please wait....");

					// The dialog opens only after selection succeeded, so the user picks the
					// certificate before the destination.
					String tmpFileName = openSaveDialogGetFilePath();
				
					InputStream ins = PrivilagedFunctions.getFileInputStream(filePath);
					OutputStream out = PrivilagedFunctions.getFileOutputStream(tmpFileName);

					if (signPDF(ins, out, rectData, signOnPage) == false) {
						return null;
					}
					return tmpFileName;
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;

	}

	public String signPDFURLToLocal(String url, String destFileName, String rectangleData, String signOnPages) {
		// Signs a downloaded PDF to a path picked in a save dialog; returns null when the dialog
		// is cancelled.
		try {
			if (isReadyToSignWithRights() == false) {
				return null;
			}
			String tmpFileName = openSaveDialogGetFilePath();
			if (tmpFileName != null) {
				InputStream ins = PrivilagedFunctions.getInputStreamFromURL(url);
				OutputStream out = PrivilagedFunctions.getFileOutputStream(tmpFileName);
				if (signPDF(ins, out, rectangleData, signOnPages) == false) {
					return null;
				}

				return tmpFileName;
			}

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;

	}

	/*
	 * Runs isReadyToSign() in a privileged block; any error message it
	 * reports is rethrown as a CertificateException.
	 */
	private boolean isReadyToSignWithRights() throws CertificateException {
		// Same privileged wrapper as for decryption: the exception message travels out in sb and
		// comes back as a CertificateException, and a null message still throws because it is
		// appended as 'null'.
		functionName = "isReadyToSignWithRights():";
		final StringBuffer sb = new StringBuffer();
		Boolean result = (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					return isReadyToSign();
				} catch (Exception e) {
					sb.append(e.getMessage());
					e.printStackTrace(System.out);
					return false;
				}
			}
		});

		if (sb.toString() != null && sb.toString().trim().length() > 0) {
			throw new CertificateException(sb.toString());
		}
		return result;
	}

	private boolean isReadyToSign() throws ParseException, KeyStoreException, NoSuchAlgorithmException, CertificateEncodingException,
			UnsupportedEncodingException, UnrecoverableKeyException {
		// Reuses the cached key only when both the key and the chain are set, i.e. after a signing
		// selection; otherwise it opens selection with the showDialog preference and the serial
		// and thumbprint hints.
		functionName = "isReadyToSign():";
		CertDialog1 cert = null;
		debug("In Ready to sign");

		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}

		if (clientPrivateKey != null && selectedCertChain != null) {
			return true;
		}

		debug("In Ready to sign");
		debug("CHECK POINT 5");

		cert = new CertDialog1(true, pki, server_date);

		cert.setPreferedCertData(serialNo, thumbPrint, showDialog);

		cert.selectCertificateForSigning();

		preferedCert = cert.getReturnCertObject();

		debug("preferedCert:" + preferedCert);
		if (preferedCert != null) {
			// A successful signing selection fills every client field: key, chain, Base64 public
			// key and certificate, serial number, thumbprint and alias.
			clientPrivateKey = cert.getReturnPrivateKey();
			selectedCertChain = cert.getReturnCertChain();
			debug("clientPrivateKey:" + clientPrivateKey);
			clientPublicKey = Base64Service.encode(preferedCert.getPublicKey().getEncoded());
			clientCertStr = Base64Service.encode(preferedCert.getEncoded());
			debug("clientPublicKey:" + clientPublicKey);

			// The serial number and thumbprint come from CertVerificationService's parameter map
			// under the keys 'srNo' and 'thumbPrint'.
			Map certParam = CertVerificationService.getCertParams(preferedCert);
			clientCertSrNo = (String) certParam.get("srNo");
			clientCertThumbPrint = (String) certParam.get("thumbPrint");
			clientCertAlias = cert.getReturnCertAlias();
			debug("set to hidden field");

			return true;
		} else {
			pki.setLabelResourceMessage("message.run.nocertificate");
			debug("No valid certificate selected.");
			return false;
		}

	}

	// -------------------------------------------------------------------------------------------
	private File openSaveDialogGetFile() {
		// Shows a save dialog with pki as parent inside doPrivileged; returns the chosen file, or
		// null unless the user approved.
		PrivilegedAction action = new PrivilegedAction() {
			public Object run() {
				JFileChooser fSelector = new JFileChooser();
				File f = fSelector.showSaveDialog(pki) == JFileChooser.APPROVE_OPTION
						? fSelector.getSelectedFile() : null;
				return f;
			}
		};

		File file = (File) AccessController.doPrivileged(action);
		return file;

	}

	/**
	 * Absolute path of the chosen save file, or null on cancel.
	 */
	private String openSaveDialogGetFilePath() {

		File f = openSaveDialogGetFile();
		if (f != null) {
			return f.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Open-file counterpart of openSaveDialogGetFile, with the same null-on-cancel rule.
	 */
	private File openFileDialogGetFile() {
		PrivilegedAction action = new PrivilegedAction() {
			public Object run() {
				JFileChooser fSelector = new JFileChooser();
				File f = fSelector.showOpenDialog(pki) == JFileChooser.APPROVE_OPTION
						? fSelector.getSelectedFile() : null;
				return f;
			}
		};

		File file = (File) AccessController.doPrivileged(action);
		return file;

	}

	private String openFileDialogGetFilePath() {

		File f = openFileDialogGetFile();
		if (f != null) {
			return f.getAbsolutePath();
		} else {
			return null;
		}
	}

	
	/**
	 * Public pass-through; unlike createTmpFile any exception from PrivilagedFunctions reaches the
	 * caller.
	 */
	public File createTempFile(final String fileName) {
		return PrivilagedFunctions.createTempFile(fileName);
	}

	/**
	 * Absolute temp path or null; exceptions propagate to the signPDF callers, whose catch turns
	 * them into null.
	 */
	private String createTmpFileGetFilePath(String fileName) {
		File f = createTempFile(fileName);
		if (f != null) {
			return f.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Returns Base64 of the SHA-1 digest of the text, using the platform default charset for the
	 * bytes, so non-ASCII text can hash differently across machines. Null text throws inside the
	 * try and yields null.
	 */
	public String generateMDHash(String text) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA1");

			byte[] bt = md.digest(text.getBytes());
			return Base64Service.encode(bt);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Reflects the most recent decryption selection only; false until one has run.
	 */
	public boolean isCRLAccessible() {
		return isCRLAccessible;
	}

	public String getServerDate() {
		return server_date;
	}

	/**
	 * Filled only by a signing selection; null after a decryption-only selection or
	 * clearCertSelection.
	 */
	public String getClientPublicKeyString() {
		functionName = "getClientPublicKeyString():";

		return this.clientPublicKey;
	}

	/**
	 * Set by either kind of selection; Base64 of the certificate's encoded form.
	 */
	public String getClientCertString() {
		functionName = "getClientCertString():";
		return this.clientCertStr;
	}

	/**
	 * Serial number from the last signing selection, taken from CertVerificationService's map.
	 */
	public String getClientCertSrNo() {
		functionName = "getClientCertSrNo():";

		return this.clientCertSrNo;
	}

	public String getClientThumbPrint() {
		functionName = "getClientThumbPrint():";
		return this.clientCertThumbPrint;
	}

	public String getClientCertAlias() {
		functionName = "getClientCertAlias():";
		return this.clientCertAlias;
	}

	/**
	 * Parses the Base64 certificate and reads 'srNo' from CertVerificationService's parameter map;
	 * parsing errors reach the caller.
	 */
	public String getSrNoFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("srNo");
	}

	/**
	 * Same as getSrNoFromCertStr but reads the 'thumbPrint' entry.
	 */
	public String getThumbprintFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("thumbPrint");
	}

	/**
	 * Subject distinguished name as the certificate's Principal renders it.
	 */
	public String getSubjectDNFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		return cert.getSubjectDN().getName();
	}

	public String getIssuerDNFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		return cert.getIssuerDN().getName();
	}

	/**
	 * Uses the certificate's notBefore date, formatted dd/MM/yyyy.
	 */
	public String getIssueDateFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Date issueDate = cert.getNotBefore();
		return DateUtility.getDateStringFromDate(issueDate, "dd/MM/yyyy");
	}

	/**
	 * Like getIssueDateFromCertStr but with a caller-supplied DateUtility pattern.
	 */
	public String getFormattedIssueDateFromCertStr(String certStr, String format) throws CertificateException, IOException,
			NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Date issueDate = cert.getNotBefore();
		return DateUtility.getDateStringFromDate(issueDate, format);
	}

	/**
	 * Formats the 'expDate' map entry; the round trip through the US short date format drops the
	 * time of day before the dd/MM/yyyy formatting, so only the date part remains.
	 */
	public String getExpiryDateFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException, ParseException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		Date expDate = (Date) params.get("expDate");
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
		String formatted = df.format(expDate);
		Date date1 = df.parse(formatted);
		String returnData = DateUtility.getDateStringFromDate(date1, "dd/MM/yyyy");
		return returnData;
	}

	/**
	 * Formats the expiry date directly with the caller's pattern, without the time-dropping round
	 * trip.
	 */
	public String getFormattedExpiryDateFromCertStr(String certStr, String format) throws CertificateException, IOException,
			NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		Date expDate = (Date) params.get("expDate");
		return DateUtility.getDateStringFromDate(expDate, format);
	}

	/**
	 * Reads the 'aki' entry of CertVerificationService's parameter map; 1756 and 1762 read 'ski'
	 * and 'certClass' the same way.
	 */
	public String getAkiFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("aki");
	}

	public String getSkiFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("ski");
	}

	public String getClassFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		return (String) params.get("certClass");
	}

	/**
	 * Returns Base64 of the 'publicKey' entry's encoded form, which can be passed to the EXK and
	 * verify methods as a public key.
	 */
	public String getPublicKeyStrFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		Map params = CertVerificationService.getCertParams(cert);
		PublicKey tmpKey = (PublicKey) params.get("publicKey");
		return Base64Service.encode(tmpKey.getEncoded());

	}

	/**
	 * Generates a 2048-bit RSA pair once and reuses it on later calls; call clearKeyPair to get a
	 * new one. Returns false only if generation throws.
	 */
	public boolean generateKeyPair() {
		try {
			if (keypair == null) {
				keypair = CertificateService.generateKeyPair("RSA", 2048);
			}
			return true;
		} catch (Exception e) {
			debug("Unable to generate key pair " + e);
			return false;
		}
	}

	public void clearKeyPair() {
		keypair = null;
	}

	/**
	 * Requires a successful generateKeyPair first; with keypair null this throws
	 * NullPointerException. The Base64 X.509 encoding can be fed back to the EXK encrypt methods.
	 */
	public String getGeneratedPublicKey() {
		String pubKeyStr = null;
		PublicKey key = keypair.getPublic();
		pubKeyStr = Base64Service.encode(key.getEncoded());
		return pubKeyStr;
	}

	/**
	 * Base64 of the private key's encoded form, which for RSA keys is PKCS#8; the same
	 * generateKeyPair precondition applies.
	 */
	public String getGeneratedPrivateKey() {
		String prvKeyStr = null;
		PrivateKey key = keypair.getPrivate();
		prvKeyStr = Base64Service.encode(key.getEncoded());
		return prvKeyStr;
	}

	/**
	 * A blank certificate is only logged; the dialog here is built directly rather than through
	 * getVerfyDialog.
	 */
	public void displayCertInfo(String certStr) {
		if (certStr == null || certStr.trim().length() == 0) {
			debug("Certificate String supplied cannot be null Or blank.");
		} else {
			if (isComponentValid == false) {
				pki.setLabelMessage("Validity Expired.");
					debug("Validity Expired");
				return;
			}
				VerifyDialog vd = new VerifyDialog(true);
			try {
				vd.loadAndDisplayCertificateInfo(certStr);
			} catch (Exception e) {
				debug("Unable to display certificate info, Error:" + e.getMessage());
			}
		}
	}

	/**
	 * Returns the chosen path, or null when the dialog is cancelled.
	 */
	public String selectFile() {
		return openFileDialogGetFilePath();
	}

	public String selectFileToSave() {
		return openSaveDialogGetFilePath();
	}

	// xml sign
	public boolean doXMLSignatureInSameFile(String fileNamePath) {
		// Signs an .xml file in place with the cached signing key; returns false for a non-.xml
		// name, an already signed file, a cancelled selection or any failure. The extension test
		// lowercases the name, so .XML and .Xml are accepted.
		InputStream inStream = null;
		functionName = "doXMLSignatureInSameFile(String fileNamePath)";
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			if (isSignAllow() == false) {
			return false;
		}
		try {
			if (isReadyToSignWithRights() == false) {
				return false;
			}

			if (fileNamePath.toLowerCase().endsWith(".xml") == false) {
				return false;
			}

			// isXMLAlreadySigned consumes the first stream, so the file is opened again for the
			// signing pass.
			inStream = PrivilagedFunctions.getFileInputStream(fileNamePath);
			if (XMLSignatureService.isXMLAlreadySigned(inStream)) {
				pki.setLabelMessage("XML file already signed");
				inStream.close();
				return false;
			}
			inStream.close();

			inStream = PrivilagedFunctions.getFileInputStream(fileNamePath);
			// doXMLSignature returns a parsed DOM, and its input is closed before the same path is
			// opened for writing, so overwriting the file does not cut off the read.
			Document doc = XMLSignatureService.doXMLSignature(inStream, preferedCert, clientPrivateKey);
			inStream.close();
			FileOutputStream fous = PrivilagedFunctions.getFileOutputStream(fileNamePath);

			// A Transformer with no stylesheet copies the DOM unchanged into the output stream.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			trans.transform(new DOMSource(doc), new StreamResult(fous));
			fous.flush();
			fous.close();
			return true;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return false;
		}
	}

	// xml sign in another file
	public boolean doXMLSignatureInAnotherFile(String fileNamePath) {
		// Checks for an existing signature before any certificate work, then always clears the
		// cached selection so every call chooses a certificate; the signed document goes to a path
		// picked in a save dialog, and the source file is left unchanged.
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
	 
		pki.setLabelMessage("Signing XML file, Please wait....");
		InputStream inStream = null;

		try {
			inStream = PrivilagedFunctions.getFileInputStream(fileNamePath);
			if (XMLSignatureService.isXMLAlreadySigned(inStream)) {
				pki.setLabelMessage("XML file already signed");
				inStream.close();
				return false;
			}
			inStream.close();

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return false;
		}

		clearCertSelection();
		functionName = "doXMLSignatureInAnotherFile(String fileNamePath)";

		String hash = null;
		if (isSignAllow() == false) {
			return false;
		}
		try {
			if (isReadyToSignWithRights() == false) {
				return false;
			}

			// Only the exact endings .xml and .XML are accepted, so a name such as report.Xml
			// returns false, unlike doXMLSignatureInSameFile.
			if (fileNamePath.endsWith(".xml") == false && fileNamePath.endsWith(".XML") == false) {
				return false;
			}

			inStream = PrivilagedFunctions.getFileInputStream(fileNamePath);
			Document doc = XMLSignatureService.doXMLSignature(inStream, preferedCert, clientPrivateKey);
			inStream.close();

			String outFileNamePath = openSaveDialogGetFilePath();

			FileOutputStream fous = PrivilagedFunctions.getFileOutputStream(outFileNamePath);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			trans.transform(new DOMSource(doc), new StreamResult(fous));
			fous.flush();
			fous.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return false;
		}
	}

	// xml verify
	public boolean vlidateSignedXml(String fileNamePath) {
		try {
			// Returns the XMLSignatureService validation result and shows it on the panel; any
			// exception gives false.
			pki.setLabelMessage("validating XML file, Please wait....");
			InputStream inStream = PrivilagedFunctions.getFileInputStream(fileNamePath);

			boolean result = XMLSignatureService.validateSignedXml(inStream);
			if (result)
				pki.setLabelMessage("XML Validated Sucessfully");
			else
				pki.setLabelMessage("Invalid XML Signature");
			inStream.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return false;
		}
	}

	// loadCrertificate
	public String loadCrertificateFromUrl(String url) {
		// Downloads a certificate and returns Base64 of its encoded form, whatever form was
		// downloaded; the try-with-resources closes the URL stream on both paths.
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}

		try (InputStream inStream = PrivilagedFunctions.getInputStreamFromURL(url)) {
			// readAllBytes reads the whole response into memory before parsing.
			byte bytes[] = inStream.readAllBytes();
			X509Certificate cert = CertificateService.loadCertificateFromBytes(bytes);
			String certString = Base64Service.encode(cert.getEncoded());
			return certString;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelMessage("Loading Certifcate fails");
			return null;
		}
	}

	// SignFileInAttachedMode

	public boolean signFileInAttachedMode() {
		// The file dialog opens before certificate selection, so the user picks the file first;
		// SigningService decides where the attached-mode output goes.
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			if (isSignAllow() == false) {
			return false;
		}
			String toSignFileNamePath = openFileDialogGetFilePath();
		try {
			if (isReadyToSignWithRights() == false) {
				return false;
			}

			SigningService.signFileInAttachedMode(toSignFileNamePath, clientPrivateKey, preferedCert);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelMessage("Signing in Attached Mode failed");
			return false;
		}
		pki.setLabelMessage("Signing in Attached Mode is Successfully Done");
		return true;
	}

	// verifyFileSignedInAttachedMode
	public boolean verifyFileSignedInAttachedMode() {
		// Verifies a user-chosen attached-mode file; when SigningService returns the embedded
		// content, the user picks where to save it and true is returned.
		boolean result = false;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			 
		String toVerifyFileNamePath = openFileDialogGetFilePath();
		try {
			byte[] originalFileInBytes = SigningService.verifyFileSignedInAttachedMode(toVerifyFileNamePath);
			if (originalFileInBytes != null) {
				result = true;
				pki.setLabelMessage("Verification Result : Correct");

				// The save dialog opens only after a successful verification, so a failed check
				// never asks for an output path.
				String fileToSave = openSaveDialogGetFilePath();
				FileOutputStream outStream = PrivilagedFunctions.getFileOutputStream(fileToSave);
				outStream.write(originalFileInBytes);
				outStream.close();

			} else {
				result = false;
				pki.setLabelMessage("Verification Result : Incorrect");
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelMessage("verification in Attached Mode failed");
		}

		return result;
	}

	public String signTextSHA2(String data) {
		// SHA2 counterpart of signText, using SigningServiceSHA2 and the same cached key and
		// selection rules.
		String hash = null;
		functionName = "signText(orgText):";
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			debug("SIGN CHECK 1" + " data:" + data);

		debug("isSignAllow():" + isSignAllow());
		if (isSignAllow() == false) {
			return null;
		}
		try {
			if (!isReadyToSignWithRights()) {
				return null;
			}

			if (clientPrivateKey == null) {
				debug("ClientPrivateKey IS NULL");
			}
			debug("SIGN CHECK 3 Data to sign:" + data);

			hash = Base64Service.encode(SigningServiceSHA2.signStringSHA2(clientPrivateKey, data));
			debug("SIGN CHECK 3 hash:" + hash);

			return hash;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}
	}

	public String signFileSHA2(String fileName) {
		// SHA2 counterpart of signFile; returns the Base64 signature of the file.
		functionName = "signFile(filePath):";

		String hash = null;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			if (isSignAllow() == false) {
			return null;
		}
		try {
			if (!isReadyToSignWithRights()) {
				return null;
			}

			pki.setLabelMessage("Signing file , Please wait....");

			hash = Base64Service.encode(SigningServiceSHA2.signFileAsStreamSHA2(clientPrivateKey, fileName));
			pki.setLabelMessage("Signing file completed");
			debug("Hash for File :" + fileName + " : " + hash);

			return hash;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}
	}

	public String signURLDataSHA2(String url) {
		// SHA2 counterpart of signURLData.
		functionName = "signURLData(filePath):";

		String hash = null;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			if (isSignAllow() == false) {
			return null;
		}
		try {
			if (!isReadyToSignWithRights()) {
				return null;
			}

			pki.setLabelMessage("Signing data at remote location , Please wait....");

			hash = Base64Service.encode(SigningServiceSHA2.signDataFromURLSHA2(clientPrivateKey, url));
			pki.setLabelMessage("Signing completed");
			debug("Hash for URL :" + url + " : " + hash);

			return hash;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}
	}

	/**
	 * Produces an attached-mode signed string with SHA256withRSA, embedding preferedCert and
	 * passing servDateObject, which is null when the server date could not be parsed.
	 */
	public String signStringAttachedModeSHA2(String strToSign) {
		functionName = "signFile(filePath):";

		String signeddStr = null;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
			debug("Validity Expired");
			return null;
		}

		if (isSignAllow() == false) {
			return signeddStr;
		}

		try {
			if (!isReadyToSignWithRights()) {
				return signeddStr;
			}

			pki.setLabelMessage("Signing text data , Please wait....");

			signeddStr = SigningServiceAttachMode3.signStringAttachedMode(strToSign, clientPrivateKey, preferedCert, "SHA256withRSA", this.servDateObject);

			pki.setLabelMessage("Signing text data completed");

			return signeddStr;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return null;
		}
	}

	/**
	 * Writes an attached-mode signed copy of fileName to destFileName with SHA256withRSA and
	 * returns the service's success flag.
	 */
	public boolean signFileAttachedModeSHA2(String fileName, String destFileName) {
		functionName = "signFile(filePath):";

		boolean isSigned = false;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return isSigned;
		}
			if (isSignAllow() == false) {
			return isSigned;
		}

		try {

			if (!isReadyToSignWithRights()) {
				return isSigned;
			}

			pki.setLabelMessage("Signing file , Please wait....");

			isSigned = SigningServiceAttachMode3.signFileAttachedMode(fileName, clientPrivateKey, preferedCert, destFileName, "SHA256withRSA", this.servDateObject);
			pki.setLabelMessage("Signing file completed");
			debug("File :" + fileName + " is signed : " + isSigned);

			return isSigned;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return false;
		}
	}

	/**
	 * Same as signFileAttachedModeSHA2 but the content comes from a URL.
	 */
	public boolean signURLAttachedModeSHA2(String url, String destFileName) {
		functionName = "signFile(filePath):";

		boolean isSigned = false;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return isSigned;
		}
			if (isSignAllow() == false) {
			return isSigned;
		}

		try {

			if (!isReadyToSignWithRights()) {
				return isSigned;
			}

			pki.setLabelMessage("Signing file , Please wait....");

			isSigned = SigningServiceAttachMode3.signURLAttachedMode(url, clientPrivateKey, preferedCert, destFileName, "SHA256withRSA", this.servDateObject);
			pki.setLabelMessage("Signing file completed");
			debug("URL :" + url + " is signed : " + isSigned);

			return isSigned;

		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelResourceMessage("errors.sign.signatureProcess");
			return false;
		}
	}

	/**
	 * Returns the signer certificate text that SigningServiceAttachMode3 extracts from an
	 * attached-mode file; it only gates on isSignAllow and needs no certificate selection.
	 */
	public String getSignerFromAttachedModeFileSHA2(String inFile) {
		functionName = "signFile(filePath):";

		String signerCert = null;

		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			if (isSignAllow() == false) {
			return signerCert;
		}

		try {
			pki.setLabelMessage("Retrieving signer information....");

			signerCert = SigningServiceAttachMode3.retrieveSigerFromAtModeFile(inFile);
			pki.setLabelMessage("Signer information retrieved");
			return signerCert;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelMessage("Unable to get signer information.");
			return null;
		}
	}

	/**
	 * URL counterpart of getSignerFromAttachedModeFileSHA2.
	 */
	public String getSignerFromAttachedModeURLSHA2(String inURL) {
		functionName = "getSignerFromAttachedModeURL(url):";
		String signerCert = null;

		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			if (isSignAllow() == false) {
			return signerCert;
		}

		try {
			pki.setLabelMessage("Retrieving signer information....");

			signerCert = SigningServiceAttachMode3.retrieveSigerFromAtModeURL(inURL);
			pki.setLabelMessage("Signer information retrieved");
			return signerCert;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelMessage("Unable to get signer information.");
			return null;
		}
	}

	/**
	 * Base64-input counterpart of getSignerFromAttachedModeFileSHA2.
	 */
	public String getSignerFromAttachedModeBase64SHA2(String inb64) {
		functionName = "getSignerFromAttachedModeURL(url):";
		String signerCert = null;

		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			if (isSignAllow() == false) {
			return signerCert;
		}

		try {
			pki.setLabelMessage("Retrieving signer information....");

			signerCert = SigningServiceAttachMode3.retrieveSigerFromAtModeFromBase64(inb64);
			pki.setLabelMessage("Signer information retrieved");
			return signerCert;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			pki.setLabelMessage("Unable to get signer information.");
			return null;
		}
	}

	/**
	 * SHA2 counterpart of verifyText; the hash is passed to the service without the space check
	 * and the outcome is shown on the panel.
	 */
	public boolean verifyTextSHA2(String text, String hash, String tmppubKey) {
		boolean result;
		functionName = "verifyTextSHA2(orgText,hash,pubkey):";

		PublicKey tempPublicKey;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;
		if (text == null || text.trim().length() == 0) {
			debug("Verify: text value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: text value missing");
			return false;
		}

		if (tmppubKey == null || tmppubKey.trim().length() == 0) {
			debug("Verify: text value missing");
			return false;
		}

		try {
			tempPublicKey = loadPublicKeyFromString(tmppubKey);
			result = SigningServiceSHA2.verifyStringSHA2(tempPublicKey, hash, text);
			debug("result:" + result);
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		if (result)
			pki.setLabelMessage("verified  successfully");
		else
			pki.setLabelMessage("verification failed.");
		return result;
	}

	/**
	 * SHA2 counterpart of verifyFile.
	 */
	public boolean verifyFileSHA2(String file, String hash, String pubKey) {
		boolean result;

		functionName = "verifyFile(filePath,hash,pubkey):";

		PublicKey tempPublicKey;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;

		if (file == null || file.trim().length() == 0) {
			debug("Verify: file value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (pubKey == null || pubKey.trim().length() == 0) {
			debug("Verify: publicKey value missing");
			return false;
		}

		try {
			tempPublicKey = loadPublicKeyFromString(pubKey);
			result = SigningServiceSHA2.verifyFileSHA2(tempPublicKey, hash, file);
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		if (result)
			pki.setLabelMessage("verified  successfully");
		else
			pki.setLabelMessage("verification failed.");
		return result;
	}

	/**
	 * SHA2 counterpart of verifyFormURL.
	 */
	public boolean verifyFormURLSHA2(String url, String hash, String tmppubKey) {
		boolean result;
		functionName = "verifyFromURLSHA2(url,hash,pubkey):";

		PublicKey tempPublicKey;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;
		if (url == null || url.trim().length() == 0) {
			debug("Verify: File URL value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: text value missing");
			return false;
		}

		if (tmppubKey == null || tmppubKey.trim().length() == 0) {
			debug("Verify: text value missing");
			return false;
		}

		try {
			tempPublicKey = loadPublicKeyFromString(tmppubKey);
			pki.setLabelMessage("Please wait.......");
			result = SigningServiceSHA2.verifyDataFromHttpURLSHA2(tempPublicKey, hash, url);
			debug("result:" + result);
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		if (result)
			pki.setLabelMessage("verified  successfully");
		else
			pki.setLabelMessage("verification failed.");
		return result;
	}

	/**
	 * Returns what SigningServiceAttachMode3 recovers from the attached-mode text, or null when
	 * the input is blank or verification throws; a non-null result counts as verified on the
	 * panel.
	 */
	public String verifyStringAttachedModeSHA2(String textToVerify) {
		functionName = "verifyStringAttachedMode(textToVerify):";
		String result = null;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return null;
		}
			if (textToVerify == null || textToVerify.trim().length() == 0) {
			debug("Verify: input value missing");
			return null;
		}

		try {
			result = SigningServiceAttachMode3.verifyStringAttachedMode(textToVerify);
		} catch (Exception e) {
			debug(e);
			result = null;
		}

		if (result != null)
			pki.setLabelMessage("verified  successfully");
		else
			pki.setLabelMessage("verification failed.");
		return result;
	}

	/**
	 * Verifies an attached-mode file and has the service write the recovered original to
	 * originalOutFile; both paths must be non-blank.
	 */
	public boolean verifyFileAttachedModeSHA2(String infile, String originalOutFile) {
		functionName = "verifyFile(filePath,hash,pubkey):";
		boolean result;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;

		if (infile == null || infile.trim().length() == 0) {
			debug("Verify: file value missing");
			return false;
		}

		if (originalOutFile == null || originalOutFile.trim().length() == 0) {
			debug("Verify: output File value is value missing");
			return false;
		}

		try {
			result = SigningServiceAttachMode3.verifyFileAttachedMode(infile, originalOutFile);
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		if (result)
			pki.setLabelMessage("verified  successfully");
		else
			pki.setLabelMessage("verification failed.");
		return result;
	}

	/**
	 * URL counterpart of verifyFileAttachedModeSHA2.
	 */
	public boolean verifyURLAttachedModeSHA2(String url, String originalOutFile) {
		functionName = "verifyFile(filePath,hash,pubkey):";
		boolean result;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;

		if (url == null || url.trim().length() == 0) {
			debug("Verify: URL value missing");
			return false;
		}

		if (originalOutFile == null || originalOutFile.trim().length() == 0) {
			debug("Verify: output File value is value missing");
			return false;
		}

		try {
			result = SigningServiceAttachMode3.verifyURLAttachedMode(url, originalOutFile);
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		if (result)
			pki.setLabelMessage("verified  successfully");
		else
			pki.setLabelMessage("verification failed.");
		return result;
	}

	/**
	 * SHA2 dialog verification; the dialog is built before the try, so a failure while building it
	 * is not turned into false here.
	 */
	public boolean verifyTextWithDialogSHA2(String text, String hash, String base64Cert) {
		boolean result;
		functionName = "verifyTextWithDialog(orgText,hash,certStr):";

		VerifyDialog dig;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;

		if (text == null || text.trim().length() == 0) {
			debug("Verify: Text value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (base64Cert == null || base64Cert.trim().length() == 0) {
			debug("Verify: publicKey value missing");
			return false;
		}

		dig = getVerfyDialog(true);

		try {
			dig.setDataVerificationInfoSHA2(base64Cert, hash, text);
			result = dig.verify();
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		return result;
	}

	/**
	 * SHA2 dialog verification of a local file against a Base64 certificate.
	 */
	public boolean verifyFileWithDialogSHA2(String file, String hash, String base64Cert) {
		boolean result;

		functionName = "verifyFileWithDialog(filePath,hash,certStr):";

		VerifyDialog dig;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;
		if (file == null || file.trim().length() == 0) {
			debug("Verify: file value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (base64Cert == null || base64Cert.trim().length() == 0) {
			debug("Verify: publicKey value missing");
			return false;
		}

		dig = getVerfyDialog(true);

		try {
			dig.setLocalFileVerificationInfoSHA2(base64Cert, hash, file);
			result = dig.verify();
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		return result;
	}

	/**
	 * SHA2 dialog verification of URL content against a Base64 certificate.
	 */
	public boolean verifyURLWithDialogSHA2(String url, String hash, String base64Cert) {
		boolean result;

		functionName = "verifyURLWithDialogSHA2(url,hash,certStr):";

		VerifyDialog dig;
		if (isComponentValid == false) {
			pki.setLabelMessage("Validity Expired.");
				debug("Validity Expired");
			return false;
		}
			result = false;

		if (url == null || url.trim().length() == 0) {
			debug("Verify: URL value missing");
			return false;
		}

		if (hash == null || hash.trim().length() == 0) {
			debug("Verify: hash value missing");
			return false;
		}

		if (base64Cert == null || base64Cert.trim().length() == 0) {
			debug("Verify: publicKey value missing");
			return false;
		}

		dig = getVerfyDialog(true);

		try {
			dig.setURLVerificationInfoSHA2(base64Cert, hash, url);
			result = dig.verify();
		} catch (Exception e) {
			debug(e);
			result = false;
		}

		return result;
	}

	/*
	 * Development entry point: picks a file and signs a PDF from a local URL
	 * into the temp directory.
	 */
	public static void main(String args[]) throws MalformedURLException {
		// Runs outside a browser: init is never called, so no parameters are read and the fields
		// keep their declared defaults, apart from server_date set directly below.
		PKICtrlPDF ctrl = new PKICtrlPDF();
		// Today's date in the dd/MM/yyyy HH:mm Z pattern stands in for the server date parameter.
		ctrl.server_date = DateUtility.getDateStringFromDate(new Date(), "dd/MM/yyyy HH:mm Z");

		String res = ctrl.selectFile();
		
		res = ctrl.signPDFURLToTmp("http://localhost:8084/AppletLessWeb/WhatIsPKI.pdf", "1234.pdf", "", "");
		System.out.println(res);
		// Exits explicitly so Swing threads started by the dialogs do not keep the JVM running.
		System.exit(0);
	}

}
