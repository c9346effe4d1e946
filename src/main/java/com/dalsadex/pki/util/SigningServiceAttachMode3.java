package com.dalsadex.pki.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Attached-mode signatures: CMS SignedData holding the content and the
 * signer's certificate, in the algorithm given ("SHA1withRSA",
 * "SHA256withRSA"), with the given date as signing time (none when null).
 */
public class SigningServiceAttachMode3 {

	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private SigningServiceAttachMode3() {
	}

	/** Signs the file into destFile; false when that fails. */
	public static boolean signFileAttachedMode(String file, PrivateKey key, X509Certificate cert, String destFile,
			String algorithm, Date date) {
		try {
			// The whole file is read into memory before signing, and destFile is overwritten.
			write(destFile, sign(read(PrivilagedFunctions.getFileInputStream(file)), key, cert, algorithm, date));
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	/** Signs the URL's content into destFile; false when that fails. */
	public static boolean signURLAttachedMode(String url, PrivateKey key, X509Certificate cert, String destFile,
			String algorithm, Date date) {
		try {
			write(destFile, sign(read(PrivilagedFunctions.getInputStreamFromURL(url)), key, cert, algorithm, date));
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	/** Signs the text (UTF-8); the Base64 of the signed data. */
	public static String signStringAttachedMode(String text, PrivateKey key, X509Certificate cert, String algorithm,
			Date date) throws Exception {
		return Base64Service.encode(sign(text.getBytes(StandardCharsets.UTF_8), key, cert, algorithm, date));
	}

	/** Writes the content to originalOutFile when the signature verifies. */
	public static boolean verifyFileAttachedMode(String signedFile, String originalOutFile) {
		try {
			return verifyAndWrite(read(PrivilagedFunctions.getFileInputStream(signedFile)), originalOutFile);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	/** Writes the content to originalOutFile when the signature verifies. */
	public static boolean verifyURLAttachedMode(String url, String originalOutFile) {
		try {
			return verifyAndWrite(read(PrivilagedFunctions.getInputStreamFromURL(url)), originalOutFile);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return false;
		}
	}

	/** The signed text (UTF-8) when the signature verifies, else null. */
	public static String verifyStringAttachedMode(String base64) {
		try {
			byte[] content = verify(Base64Service.decode(base64));
			return content == null ? null : new String(content, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return null;
		}
	}

	/** Base64 of the signer's certificate. */
	public static String retrieveSigerFromAtModeFile(String file) throws Exception {
		return signer(read(PrivilagedFunctions.getFileInputStream(file)));
	}

	public static String retrieveSigerFromAtModeURL(String url) throws Exception {
		return signer(read(PrivilagedFunctions.getInputStreamFromURL(url)));
	}

	public static String retrieveSigerFromAtModeFromBase64(String b64) throws Exception {
		return signer(Base64Service.decode(b64));
	}

	private static byte[] sign(byte[] data, PrivateKey key, X509Certificate cert, String algorithm, Date date)
			throws Exception {
		CMSAttributeTableGenerator attributes;
		if (date != null) {
			attributes = new DefaultSignedAttributeTableGenerator(new AttributeTable(
					new Attribute(CMSAttributes.signingTime, new DERSet(new Time(date)))));
		} else {
			// BC adds a signing time of its own unless it is taken out again
			attributes = params -> new DefaultSignedAttributeTableGenerator().getAttributes(params)
					.remove(CMSAttributes.signingTime);
		}
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(attributes)
				.build(new JcaContentSignerBuilder(algorithm).build(key), cert));
		// Only the signer's certificate goes in, with no chain, so verifying with the certificate
		// inside says nothing about who issued it.
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		// true encapsulates the content, so the result carries the data and needs no separate
		// file.
		return gen.generate(new CMSProcessableByteArray(data), true).getEncoded();
	}

	/** The content when every signer verifies with its certificate inside, else null. */
	static byte[] verify(byte[] signed) throws Exception {
		CMSSignedData cms = new CMSSignedData(signed);
		Collection<SignerInformation> signers = cms.getSignerInfos().getSigners();
		// Detached data (no content) or no signer gives null, not success.
		if (cms.getSignedContent() == null || signers.isEmpty()) {
			return null;
		}
		for (SignerInformation si : signers) {
			X509CertificateHolder cert = certificate(cms, si);
			// A single signer that fails or has no certificate inside makes the whole result null.
			if (cert == null || !si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
				return null;
			}
		}
		return (byte[]) cms.getSignedContent().getContent();
	}

	private static boolean verifyAndWrite(byte[] signed, String outFile) throws Exception {
		byte[] content = verify(signed);
		if (content == null) {
			return false;
		}
		write(outFile, content);
		return true;
	}

	/** Base64 of the first signer's certificate, null when it isn't inside. */
	private static String signer(byte[] signed) throws Exception {
		CMSSignedData cms = new CMSSignedData(signed);
		// Throws NoSuchElementException when the data holds no signer.
		X509CertificateHolder cert = certificate(cms, cms.getSignerInfos().getSigners().iterator().next());
		return cert == null ? null : Base64Service.encode(cert.getEncoded());
	}

	/** The signer's certificate inside, null when it isn't there. */
	@SuppressWarnings("unchecked")
	private static X509CertificateHolder certificate(CMSSignedData cms, SignerInformation si) {
		Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(si.getSID());
		return certs.isEmpty() ? null : certs.iterator().next();
	}

	/**
	 * Reads the whole stream into memory and closes it, so very large files need a matching heap.
	 */
	static byte[] read(InputStream in) throws Exception {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	private static void write(String file, byte[] data) throws Exception {
		try (OutputStream out = PrivilagedFunctions.getFileOutputStream(file)) {
			out.write(data);
		}
	}
}
