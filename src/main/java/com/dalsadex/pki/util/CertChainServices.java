package com.dalsadex.pki.util;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

/**
 * Text forms of certificate chains.
 */
public class CertChainServices {

	private CertChainServices() {
	}

	/** Base64 of the chain as a PKCS#7 certificate bundle. */
	public static String convertChainToString(Certificate[] chain) throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// The certificates go into the bundle in the array's order. A null array throws.
		return Base64Service.encode(cf.generateCertPath(Arrays.asList(chain)).getEncoded("PKCS7"));
	}
}
