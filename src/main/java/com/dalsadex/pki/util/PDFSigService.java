package com.dalsadex.pki.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

/**
 * PDF signatures (OpenPDF): set the box, its pages and its visibility, then
 * sign. The signature is a detached PKCS#7 (SHA-256) made with the key through
 * JCA, so a token's key works without leaving its provider. A visible box is a
 * signature field with one widget on each chosen page.
 */
public class PDFSigService {

	private static final String DEFAULT_RECT = "500,10,585,80";

	/**
	 * These settings are static and shared, so every later signing in the JVM uses them until
	 * changed.
	 */
	private static Rectangle signatureRect = parseRect(DEFAULT_RECT);
	private static List<Integer> signPages = parsePages(null);
	private static boolean visible = true;

	private PDFSigService() {
	}

	/** "llx,lly,urx,ury"; null, empty or unreadable: the default box 500,10,585,80. */
	public static void setSignatureRect(String rect) {
		Rectangle r = parseRect(rect);
		signatureRect = r != null ? r : parseRect(DEFAULT_RECT);
	}

	/** Comma-separated page numbers that show the box; null, empty or unreadable: page 1. */
	public static void showSignOnPages(String pages) {
		signPages = parsePages(pages);
	}

	/** A visible box, or none. */
	public static void showSignature(boolean show) {
		visible = show;
	}

	/**
	 * Writes the PDF signed with the key and chain (chain[0] the signer's
	 * certificate). Chosen pages the document lacks are skipped; when none is
	 * left the box goes on page 1.
	 */
	public static void signPDFFile(InputStream in, OutputStream out, PrivateKey key, Certificate[] chain,
			boolean debug) throws IOException, DocumentException, GeneralSecurityException {
		PdfReader reader = new PdfReader(in);
		String fieldName = null;
		if (visible) {
			List<Integer> pages = new ArrayList<Integer>();
			for (Integer page : signPages) {
				// Pages past the document's end, below 1, or repeated are dropped here.
				if (page >= 1 && page <= reader.getNumberOfPages() && !pages.contains(page)) {
					pages.add(page);
				}
			}
			if (pages.isEmpty()) {
				pages.add(1);
			}
			int n = 1;
			// Takes the first unused name "SignatureN", so earlier signature fields are kept and
			// not overwritten.
			while (reader.getAcroFields().getFieldItem("Signature" + n) != null) {
				n++;
			}
			fieldName = "Signature" + n;
			if (debug) {
				System.out.println("PDF signature box " + signatureRect + " on pages " + pages);
			}
			// first an empty signature field with a widget on each page, appended
			ByteArrayOutputStream withField = new ByteArrayOutputStream();
			// Append mode writes an incremental update, leaving the bytes that earlier signatures
			// cover unchanged.
			PdfStamper stamper = new PdfStamper(reader, withField, '\0', true);
			PdfFormField field = PdfFormField.createSignature(stamper.getWriter());
			field.setFieldName(fieldName);
			for (Integer page : pages) {
				PdfFormField widget = PdfFormField.createEmpty(stamper.getWriter());
				widget.setWidget(signatureRect, null);
				widget.setFlags(PdfAnnotation.FLAGS_PRINT);
				widget.setPlaceInPage(page);
				widget.setPage(page);
				field.addKid(widget);
			}
			stamper.addAnnotation(field, pages.get(0));
			stamper.close();
			// The signing stamper must read a document that already holds the new field.
			reader = new PdfReader(withField.toByteArray());
		}

		PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
		PdfSignatureAppearance sap = stamper.getSignatureAppearance();
		Calendar cal = Calendar.getInstance();
		sap.setSignDate(cal);
		// No key is given here: the signature is built below with PdfPKCS7, so the key is only
		// used through JCA.
		sap.setCrypto(null, chain, null, PdfSignatureAppearance.SELF_SIGNED);
		if (fieldName != null) {
			// OpenPDF draws the first widget; the others get the same appearance
			sap.setVisibleSignature(fieldName);
			AcroFields.Item item = stamper.getAcroFields().getFieldItem(fieldName);
			PdfIndirectReference appearance = sap.getAppearance().getIndirectReference();
			// Widget 0 holds the appearance OpenPDF drew. The rest point to the same appearance
			// stream and are marked used so the appended revision writes them.
			for (int i = 1; i < item.size(); i++) {
				PdfDictionary ap = new PdfDictionary();
				ap.put(PdfName.N, appearance);
				item.getWidget(i).put(PdfName.AP, ap);
				stamper.markUsed(item.getWidget(i));
			}
		}
		PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
		dic.setDate(new PdfDate(cal));
		// chain[0] must be an X509Certificate, or this cast throws.
		dic.setName(PdfPKCS7.getSubjectFields((X509Certificate) chain[0]).getField("CN"));
		sap.setCryptoDictionary(dic);

		// Room for the PKCS#7: 4096 bytes plus the encoded chain, e.g. certificates of 1200 and
		// 900 bytes give 6196.
		int size = 4096;
		for (Certificate c : chain) {
			size += c.getEncoded().length;
		}
		Map<PdfName, Integer> exclusion = new HashMap<PdfName, Integer>();
		// Hex doubles each byte, and the angle brackets add two: 6196 gives 12394 characters.
		exclusion.put(PdfName.CONTENTS, size * 2 + 2);
		sap.preClose(exclusion);

		MessageDigest md = MessageDigest.getInstance("SHA-256");
		try (InputStream range = sap.getRangeStream()) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = range.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
		}
		byte[] hash = md.digest();
		PdfPKCS7 pkcs7 = new PdfPKCS7(key, chain, null, "SHA-256", null, false);
		// The same hash and calendar go into the signed attributes and the encoded PKCS#7, so the
		// signing time inside matches the one signed.
		byte[] attributes = pkcs7.getAuthenticatedAttributeBytes(hash, cal, null);
		pkcs7.update(attributes, 0, attributes.length);
		byte[] encoded = pkcs7.getEncodedPKCS7(hash, cal, null, null);
		if (encoded.length > size) {
			throw new IOException("PDF signature larger than its room: " + encoded.length);
		}
		// Contents must fill exactly the reserved size, so the signature is zero-padded to it.
		byte[] contents = new byte[size];
		System.arraycopy(encoded, 0, contents, 0, encoded.length);
		PdfDictionary update = new PdfDictionary();
		update.put(PdfName.CONTENTS, new PdfString(contents).setHexWriting(true));
		sap.close(update);
		if (debug) {
			System.out.println("PDF signed as " + dic.get(PdfName.NAME) + " in field " + sap.getFieldName());
		}
	}

	private static Rectangle parseRect(String rect) {
		try {
			String[] v = rect.split(",");
			return new Rectangle(Float.parseFloat(v[0].trim()), Float.parseFloat(v[1].trim()),
					Float.parseFloat(v[2].trim()), Float.parseFloat(v[3].trim()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * One unreadable entry clears the whole list, so "2,x" gives page 1 only.
	 */
	private static List<Integer> parsePages(String pages) {
		List<Integer> list = new ArrayList<Integer>();
		try {
			for (String p : pages.split(",")) {
				if (p.trim().length() > 0) {
					list.add(Integer.valueOf(p.trim()));
				}
			}
		} catch (Exception e) {
			list.clear();
		}
		if (list.isEmpty()) {
			list.add(1);
		}
		return list;
	}
}
