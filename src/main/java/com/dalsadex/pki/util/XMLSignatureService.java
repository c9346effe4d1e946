/*
 * Parses XML from a stream into a namespace-aware DOM. It then does one of three things: adds an
 * enveloped RSA-SHA256 signature over the whole document, reports whether any ds:Signature element
 * exists, or validates the first such element against the certificate it carries. The public
 * methods share only the private parse and signatures helpers and keep no state between calls.
 * Each call reads its stream to the end, so checking and then signing the same file needs a fresh
 * stream for each call.
 */
package com.dalsadex.pki.util;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Enveloped XML signatures (RSA-SHA256, SHA-256 digest) with the signer's
 * certificate in KeyInfo.
 */
public class XMLSignatureService {

	/**
	 * Only static methods follow, so no instance is ever needed.
	 */
	private XMLSignatureService() {
	}

	/** The document with an enveloped signature appended to its root element. */
	public static Document doXMLSignature(InputStream in, X509Certificate cert, PrivateKey key) throws Exception {
		Document doc = parse(in);
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		// The empty URI references the whole document. The enveloped transform leaves the
		// Signature element out before digesting, so the digest covers the document as it stood
		// before signing.
		Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null,
				null);
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));
		// Signing changes the parsed document in place, and that same object is returned. The key
		// must belong to the certificate put in KeyInfo, because validateSignedXml checks with the
		// public key taken from there.
		fac.newXMLSignature(si, ki).sign(new DOMSignContext(key, doc.getDocumentElement()));
		return doc;
	}

	/** A ds:Signature element is present. */
	public static boolean isXMLAlreadySigned(InputStream in) throws Exception {
		return signatures(parse(in)).getLength() > 0;
	}

	/** The first signature validates with the certificate in its KeyInfo; false when none or on error. */
	public static boolean validateSignedXml(InputStream in) {
		try {
			NodeList nl = signatures(parse(in));
			if (nl.getLength() == 0) {
				return false;
			}
			Node node = nl.item(0);
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			X509Certificate cert = null;
			// This first unmarshal only reads KeyInfo to find a public key. The signature is
			// unmarshalled again below with a context that holds that key.
			KeyInfo ki = fac.unmarshalXMLSignature(new DOMStructure(node)).getKeyInfo();
			if (ki == null) {
				return false;
			}
			for (Object o : ki.getContent()) {
				if (o instanceof X509Data) {
					for (Object c : ((X509Data) o).getContent()) {
						// The null check keeps the first certificate found across every X509Data
						// entry, and any later certificates are ignored.
						if (cert == null && c instanceof X509Certificate) {
							cert = (X509Certificate) c;
						}
					}
				}
			}
			if (cert == null) {
				return false;
			}
			// The context is rooted at the Signature element, and the empty-URI reference resolves
			// against that element's owner document.
			DOMValidateContext ctx = new DOMValidateContext(cert.getPublicKey(), node);
			return fac.unmarshalXMLSignature(ctx).validate(ctx);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS finds no ds:Signature elements and
		// the signing namespaces are not handled.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(in);
	}

	private static NodeList signatures(Document doc) {
		return doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
	}
}
