package com.dalsadex.pki.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.util.encoders.Hex;

/**
 * Certificate details and the checks run before a certificate is used. The
 * checks answer false on any error.
 */
public class CertVerificationService {

	/** Certificate policy of the Indian CCA classes: this prefix and 1, 2 or 3. */
	private static final String CLASS_POLICY = "2.16.356.100.2.";

	private CertVerificationService() {
	}

	/**
	 * srNo, thumbPrint, expDate, aki, ski (null when absent), certClass ("" when
	 * none) and publicKey of the certificate.
	 */
	public static Map<String, Object> getCertParams(X509Certificate cert)
			throws NoSuchAlgorithmException, CertificateEncodingException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The serial is written as hex of its two's-complement bytes, so a serial with the top bit
		// set gains a leading byte: 255 gives "00 ff", and 1 gives "01".
		params.put("srNo", Base64Service.convertToString(cert.getSerialNumber().toByteArray(), 0));
		// This is SHA-1 over the whole DER encoding, as 40 lowercase hex characters without
		// separators.
		params.put("thumbPrint", Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
		params.put("expDate", cert.getNotAfter());
		String aki = null;
		String ski = null;
		try {
			ASN1Primitive value = extension(cert, Extension.authorityKeyIdentifier);
			// An authority identifier holding only issuer and serial, with no key id, leaves aki
			// null.
			byte[] id = value == null ? null : AuthorityKeyIdentifier.getInstance(value).getKeyIdentifier();
			if (id != null) {
				aki = Hex.toHexString(id);
			}
			value = extension(cert, Extension.subjectKeyIdentifier);
			if (value != null) {
				ski = Hex.toHexString(SubjectKeyIdentifier.getInstance(value).getKeyIdentifier());
			}
		} catch (IOException e) {
			// A parse error leaves aki and/or ski null; the map is still returned.
			e.printStackTrace(System.out);
		}
		params.put("aki", aki);
		params.put("ski", ski);
		params.put("certClass", certClass(cert));
		params.put("publicKey", cert.getPublicKey());
		return params;
	}

	/** Valid at that date. */
	public static boolean certDateVerification(X509Certificate cert, Date date) {
		try {
			cert.checkValidity(date);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Every certificate of the alias's chain names the next as issuer and is
	 * signed by it; a chain of one must be self-signed.
	 */
	public static boolean certChainVerification(KeyStore ks, String alias) {
		try {
			Certificate[] chain = ks.getCertificateChain(alias);
			// An alias that is missing, or whose entry has no chain, fails.
			if (chain == null || chain.length == 0) {
				return false;
			}
			if (chain.length == 1) {
				return isSelfSigned((X509Certificate) chain[0]);
			}
			for (int i = 0; i < chain.length - 1; i++) {
				X509Certificate cert = (X509Certificate) chain[i];
				X509Certificate issuer = (X509Certificate) chain[i + 1];
				// Each certificate's issuer name must equal the next one's subject. The chain must
				// run from the end entity upward.
				if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
					return false;
				}
				// A bad signature throws and is answered false below. Validity dates are not
				// looked at here.
				cert.verify(issuer.getPublicKey());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Has one of the classes. */
	public static boolean certClassVerification(X509Certificate cert) {
		try {
			return certClass(cert).length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the CRLs of the certificate's distribution points (http, https or
	 * file URLs): false when the serial is on one of them or when none can be
	 * read, else true.
	 */
	public static boolean certCRLVerification(X509Certificate cert) {
		try {
			ASN1Primitive value = extension(cert, Extension.cRLDistributionPoints);
			if (value == null) {
				// A certificate without distribution points counts as not checkable and gives
				// false.
				return false;
			}
			boolean read = false;
			for (DistributionPoint dp : CRLDistPoint.getInstance(value).getDistributionPoints()) {
				DistributionPointName name = dp.getDistributionPoint();
				// Points given only as a name relative to the issuer are skipped.
				if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
					continue;
				}
				for (GeneralName gn : GeneralNames.getInstance(name.getName()).getNames()) {
					if (gn.getTagNo() != GeneralName.uniformResourceIdentifier) {
						continue;
					}
					String url = ASN1IA5String.getInstance(gn.getName()).getString();
					// Schemes are matched case-insensitively. LDAP and all other schemes are
					// skipped.
					if (!url.toLowerCase().matches("(https?|file):.*")) {
						continue;
					}
					X509CRL crl;
					try (InputStream in = PrivilagedFunctions.getInputStreamFromURL(url)) {
						crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
					} catch (Exception e) {
						System.out.println("CRL not read from " + url + ": " + e);
						// An unreadable list is skipped, and the remaining URLs are still tried.
						continue;
					}
					// A listing on any list that could be read gives false at once, whatever the
					// other lists say.
					if (crl.getRevokedCertificate(cert.getSerialNumber()) != null) {
						return false;
					}
					read = true;
				}
			}
			// The result is true only when at least one list was read and none listed the serial.
			return read;
		} catch (Exception e) {
			return false;
		}
	}

	/** The issuer in the alias's chain is a CA. */
	public static boolean certCAVerification(KeyStore ks, String alias) {
		try {
			Certificate[] chain = ks.getCertificateChain(alias);
			// chain[1] is the direct issuer. getBasicConstraints is -1 for a non-CA and a path
			// length, 0 or more, for a CA.
			return chain != null && chain.length > 1 && ((X509Certificate) chain[1]).getBasicConstraints() >= 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** Issued by another (issuer differs from subject). */
	public static boolean certIssuerVerification(X509Certificate cert) {
		try {
			// Only the names are compared; keys and signatures are not looked at.
			return !cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal());
		} catch (Exception e) {
			return false;
		}
	}

	/** The alias's chain ends in a self-signed certificate whose signature verifies. */
	public static boolean certRootVerification(KeyStore ks, String alias) {
		try {
			Certificate[] chain = ks.getCertificateChain(alias);
			// Only the last certificate is checked, not the links leading to it.
			return chain != null && chain.length > 0 && isSelfSigned((X509Certificate) chain[chain.length - 1]);
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean isSelfSigned(X509Certificate cert) {
		try {
			if (!cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
				return false;
			}
			cert.verify(cert.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** "Class 1", "Class 2" or "Class 3" from the certificate policies, "" when none. */
	private static String certClass(X509Certificate cert) {
		List<String> ids = new ArrayList<String>();
		try {
			ASN1Primitive value = extension(cert, Extension.certificatePolicies);
			if (value != null) {
				for (PolicyInformation pi : CertificatePolicies.getInstance(value).getPolicyInformation()) {
					ids.add(pi.getPolicyIdentifier().getId());
				}
			}
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
		// The count runs downward, so a certificate listing several classes reports the highest.
		// Policies ending .2 and .3 give "Class 3".
		for (int c = 3; c >= 1; c--) {
			if (ids.contains(CLASS_POLICY + c)) {
				return "Class " + c;
			}
		}
		return "";
	}

	/** The extension's value, null when absent. */
	private static ASN1Primitive extension(X509Certificate cert, ASN1ObjectIdentifier oid) throws IOException {
		byte[] value = cert.getExtensionValue(oid.getId());
		// getExtensionValue returns the value still wrapped in an OCTET STRING;
		// parseExtensionValue unwraps it to the inner structure.
		return value == null ? null : JcaX509ExtensionUtils.parseExtensionValue(value);
	}
}
