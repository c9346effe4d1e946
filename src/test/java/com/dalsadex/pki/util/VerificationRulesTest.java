/*
 * Checks the verification rules of the signing and certificate services. Attached signatures and
 * XML signatures must reject changed content. The chain, root and CA checks must reject chains
 * built to break one rule each. The CRL check must reject revoked serials and CRLs that cannot be
 * read. Certificates are made on the fly by cert() from fresh RSA keys, and a CRL is written to
 * the temp folder and reached by a file URL.
 */
package com.dalsadex.pki.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerificationRulesTest {

	/**
	 * This is one day in milliseconds. cert() makes certificates valid from a day ago to 365 days
	 * ahead.
	 */
	private static final long DAY = 86400000L;
	/**
	 * This password protects the key entries of the PKCS12 store built in chainRootAndCaChecks.
	 */
	private static final char[] PW = "pw".toCharArray();

	@TempDir
	Path dir;

	@Test
	void attachedModeRefusesAChangedFile() throws Exception {
		KeyStore token = CertificateService.getKeyStore();
		Path file = Files.writeString(dir.resolve("doc.txt"), "attached content");
		// The signed file is written next to the input, with ".sig" added to its name.
		SigningService.signFileInAttachedMode(file.toString(), (PrivateKey) token.getKey("signer", null),
				(X509Certificate) token.getCertificate("signer"));
		Path sig = dir.resolve("doc.txt.sig");
		assertArrayEquals(Files.readAllBytes(file), SigningService.verifyFileSignedInAttachedMode(sig.toString()));

		byte[] signed = Files.readAllBytes(sig);
		// ISO-8859-1 maps each byte to one char, so the index is a byte offset. The content lies
		// unencrypted in the signed file, and its first byte is overwritten.
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("attached content");
		signed[at] = 'A';
		Path changed = Files.write(dir.resolve("changed.sig"), signed);
		// A broken signature gives null here. SigningServiceAttachMode3 returns false and leaves
		// no output file behind.
		assertNull(SigningService.verifyFileSignedInAttachedMode(changed.toString()));
		Path out = dir.resolve("out.txt");
		assertFalse(SigningServiceAttachMode3.verifyFileAttachedMode(changed.toString(), out.toString()));
		assertFalse(Files.exists(out));
	}

	@Test
	void xmlChecksTellSignedPlainAndChanged() throws Exception {
		KeyStore token = CertificateService.getKeyStore();
		Path plain = Files.writeString(dir.resolve("plain.xml"), "<order><item>42</item></order>");
		Path signed = dir.resolve("signed.xml");
		// The signed document is written out by an identity transform.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(XMLSignatureService.doXMLSignature(
				new FileInputStream(plain.toFile()), (X509Certificate) token.getCertificate("signer"),
				(PrivateKey) token.getKey("signer", null))), new StreamResult(signed.toFile()));
		assertTrue(XMLSignatureService.isXMLAlreadySigned(new FileInputStream(signed.toFile())));
		assertFalse(XMLSignatureService.isXMLAlreadySigned(new FileInputStream(plain.toFile())));
		assertTrue(XMLSignatureService.validateSignedXml(new FileInputStream(signed.toFile())));
		// Changing the signed item value from 42 to 43 must fail validation, while the signature
		// element is still present.
		Path changed = Files.writeString(dir.resolve("changed.xml"), Files.readString(signed).replace(">42<", ">43<"));
		assertFalse(XMLSignatureService.validateSignedXml(new FileInputStream(changed.toFile())));
	}

	@Test
	void chainRootAndCaChecks() throws Exception {
		KeyStore token = CertificateService.getKeyStore();
		// The token's signer entry passes the chain, root and CA checks.
		assertTrue(CertVerificationService.certChainVerification(token, "signer"));
		assertTrue(CertVerificationService.certRootVerification(token, "signer"));
		assertTrue(CertVerificationService.certCAVerification(token, "signer"));

		KeyPair a = CertificateService.generateKeyPair("RSA", 2048);
		KeyPair b = CertificateService.generateKeyPair("RSA", 2048);
		X509Certificate rootA = cert("CN=Root", a, "CN=Root", a.getPrivate(), 1, true, null, null);
		X509Certificate rootB = cert("CN=Root", b, "CN=Root", b.getPrivate(), 2, true, null, null);
		// rootA and rootB share the name CN=Root but hold different keys. mid holds key b and is
		// signed by key a. plainIssuer is self-signed without the CA flag.
		X509Certificate mid = cert("CN=Mid", b, "CN=Root", a.getPrivate(), 3, true, null, null);
		X509Certificate plainIssuer = cert("CN=Plain", a, "CN=Plain", a.getPrivate(), 4, false, null, null);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// signed by root A's key, but the chain names root B (same name, another key)
		ks.setKeyEntry("broken", b.getPrivate(), PW, new Certificate[] {
				cert("CN=User", b, "CN=Root", a.getPrivate(), 5, false, null, null), rootB });
		// Each link here verifies, so the chain check passes. The root check fails because the
		// last certificate, mid, names CN=Root as its issuer instead of itself.
		ks.setKeyEntry("noroot", b.getPrivate(), PW, new Certificate[] {
				cert("CN=User", b, "CN=Mid", b.getPrivate(), 6, false, null, null), mid });
		// The issuer in this chain lacks the CA basic constraint, which certCAVerification
		// requires.
		ks.setKeyEntry("notca", b.getPrivate(), PW, new Certificate[] {
				cert("CN=User", b, "CN=Plain", a.getPrivate(), 7, false, null, null), plainIssuer });
		ks.setKeyEntry("good", b.getPrivate(), PW, new Certificate[] {
				cert("CN=User", b, "CN=Root", a.getPrivate(), 8, false, null, null), rootA });
		assertFalse(CertVerificationService.certChainVerification(ks, "broken"));
		assertTrue(CertVerificationService.certChainVerification(ks, "good"));
		assertTrue(CertVerificationService.certChainVerification(ks, "noroot"));
		assertFalse(CertVerificationService.certRootVerification(ks, "noroot"));
		assertFalse(CertVerificationService.certCAVerification(ks, "notca"));
		assertTrue(CertVerificationService.certCAVerification(ks, "good"));
	}

	@Test
	void crlClassAndIssuerChecks() throws Exception {
		KeyPair ca = CertificateService.generateKeyPair("RSA", 2048);
		// A CRL issued by CN=CA lists serial 5 as revoked.
		X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name("CN=CA"), new Date());
		crl.addCRLEntry(BigInteger.valueOf(5), new Date(), CRLReason.keyCompromise);
		Path crlFile = Files.write(dir.resolve("ca.crl"),
				crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded());
		// A file URL lets the check load the CRL without a network.
		String url = crlFile.toUri().toURL().toString();
		assertFalse(CertVerificationService.certCRLVerification(
				cert("CN=Revoked", ca, "CN=CA", ca.getPrivate(), 5, false, null, url)));
		assertTrue(CertVerificationService.certCRLVerification(
				cert("CN=Good", ca, "CN=CA", ca.getPrivate(), 6, false, null, url)));
		// A CRL that cannot be fetched (nothing listens on port 1) or a missing file both give
		// false, the same as a revoked serial.
		assertFalse(CertVerificationService.certCRLVerification(
				cert("CN=Good", ca, "CN=CA", ca.getPrivate(), 6, false, null, "http://127.0.0.1:1/x.crl")));
		assertFalse(CertVerificationService.certCRLVerification(cert("CN=Good", ca, "CN=CA", ca.getPrivate(), 6,
				false, null, dir.resolve("missing.crl").toUri().toURL().toString())));

		X509Certificate class2 = cert("CN=User", ca, "CN=CA", ca.getPrivate(), 7, false, "2.16.356.100.2.2", null);
		X509Certificate self = cert("CN=CA", ca, "CN=CA", ca.getPrivate(), 8, true, null, null);
		// getCertParams maps this policy to "Class 2", and a certificate with no policy gives an
		// empty class.
		assertEquals("Class 2", CertVerificationService.getCertParams(class2).get("certClass"));
		assertEquals("", CertVerificationService.getCertParams(self).get("certClass"));
		// The two cases differ at once in policy, CA flag and self-issuance, so these asserts do
		// not show which of these decides.
		assertTrue(CertVerificationService.certIssuerVerification(class2));
		assertFalse(CertVerificationService.certIssuerVerification(self));
	}

	/* A certificate for the subject's key signed by issuerKey; policy and crl URL when not null. */
	private static X509Certificate cert(String subject, KeyPair keys, String issuer, PrivateKey issuerKey, long serial,
			boolean ca, String policy, String crl) throws Exception {
		// The subject and issuer names are set apart from the keys, so a chain can name an issuer
		// whose key did not sign.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
				new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY),
				new X500Name(subject), keys.getPublic());
		if (ca)
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		if (policy != null)
			b.addExtension(Extension.certificatePolicies, false,
					new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
		// This adds one distribution point whose only name is the given URI.
		if (crl != null)
			b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
					new DistributionPoint(new DistributionPointName(new GeneralNames(
							new GeneralName(GeneralName.uniformResourceIdentifier, crl))), null, null) }));
		return new JcaX509CertificateConverter()
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}
}
