/*
 * Tests PKICtrlPDF end to end: the applet's init check, PDF signing from paths and HTTP URLs,
 * tamper detection, XML signing, text, file and CMS signing and verification reported on the
 * panel, and encryption round trips. Fixtures live in the JUnit temp folder: uncompressed
 * three-page PDFs, small XML files, and a local HttpServer that sends bodies slowly in two halves.
 * java.io.tmpdir points at that folder during each test, so signed copies land where they can be
 * checked. Most tests skip init by setting the panel through reflection and then read its label.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.PDFSigService;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpServer;

class PKICtrlPDFTest {

	/**
	 * The same four numbers as the default box, which the served-PDF test reads back as the
	 * annotation rectangle.
	 */
	private static final String RECT = "500,10,585,80";
	/**
	 * The digest algorithm OID that CMS signer infos report for SHA-256.
	 */
	private static final String SHA256 = "2.16.840.1.101.3.4.2.1";

	@TempDir
	Path dir;
	private String tmpdir;
	private PKICtrlPanel panel;

	/* Signed copies go to java.io.tmpdir: here, the test's own folder. */
	@BeforeEach
	void tmpHere() {
		// System properties are JVM-wide, so the old value is saved and restored after each test
		// to keep later tests unaffected.
		tmpdir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", dir.toString());
	}

	@AfterEach
	void tmpBack() {
		System.setProperty("java.io.tmpdir", tmpdir);
	}

	@Test
	void appletInitRefusesOnThisJava() throws Exception {
		// These are the parameters the applet reads through the stub's getParameter; any other
		// name gives null.
		Map<String, String> p = Map.of("ServerDate", "12/12/2026 10:00 +0530", "debug", "true", "ShowCertDialog", "true",
				"showOnPages", "1", "signatureRect", RECT);
		PKICtrlPDF applet = new PKICtrlPDF();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return getCodeBase();
			}

			public URL getCodeBase() {
				try {
					return dir.toUri().toURL();
				} catch (Exception e) {
					return null;
				}
			}

			public String getParameter(String name) {
				return p.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		// The frame is disposed in finally so that a failed assertion leaves no window for later
		// Dialogs threads to scan.
		JFrame frame = new JFrame("PKICtrlPDF");
		try {
			frame.add(applet);
			frame.setSize(400, 120);
			frame.setVisible(true);
			applet.init();
			applet.start();
			// On this JRE init is expected to refuse: isvalid is false, the version label is shown
			// and no PKICtrlPanel is added.
			assertFalse(applet.isvalid());
			List<?> shown = Arrays.asList(applet.getContentPane().getComponents());
			assertTrue(shown.stream().anyMatch(c -> c instanceof JLabel
					&& "Required windows with JRE version 1.6.x or 1.7.X".equals(((JLabel) c).getText())));
			assertFalse(shown.stream().anyMatch(c -> c instanceof PKICtrlPanel));
		} finally {
			frame.dispose();
		}
	}

	@Test
	void signsPdfsToTmpAndLocalWithTheBoxOnChosenPages() throws Exception {
		File in = pdf("three.pdf");
		HttpServer server = serve("/three.pdf", Files.readAllBytes(in.toPath()));
		try {
			String url = url(server, "/three.pdf");
			PKICtrlPDF ctrl = new PKICtrlPDF();
			// One OK press precedes several signings, so the test expects the certificate chosen
			// for the first signing to be reused by the rest.
			Dialogs.press("OK");
			String tmp = ctrl.signPDFToTmp(in.getPath(), RECT, "1,3");
			// The signed copy keeps the input's name in tmpdir. Inputs sit in the in subfolder, so
			// this does not overwrite them.
			assertEquals(dir.resolve("three.pdf").toString(), tmp);
			// Pages "1,3" must give signature widgets on pages 1 and 3 only, with none on page 2.
			assertSignedOnPages(tmp, 1, 3);
			assertSignedOnPages(ctrl.signPDFURLToTmp(url, "url.pdf", RECT, "1,3"), 1, 3);
			Dialogs.chooseFile(dir.resolve("local.pdf").toFile());
			assertSignedOnPages(ctrl.signPDFToLocal(in.getPath(), RECT, "1,3"), 1, 3);
			Dialogs.chooseFile(dir.resolve("chosen.pdf").toFile());
			String local = ctrl.signPDFURLToLocal(url, "url.pdf", RECT, "1,3");
			assertEquals(dir.resolve("chosen.pdf").toString(), local);
			assertSignedOnPages(local, 1, 3);
			Dialogs.cancelAfterClicking(dir.resolve("cancelled.pdf").toFile());
			// Cancelling the save chooser gives null and writes no file, even with a file clicked.
			assertNull(ctrl.signPDFToLocal(in.getPath(), RECT, "1"));
			assertFalse(Files.exists(dir.resolve("cancelled.pdf")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void mainsCallSignsTheServedPdfIntoTmpWithTheDefaultBox() throws Exception {
		HttpServer server = serve("/AppletLessWeb/WhatIsPKI.pdf", Files.readAllBytes(pdf("WhatIsPKI.pdf").toPath()));
		try {
			PKICtrlPDF ctrl = new PKICtrlPDF();
			ctrl.setServer_date(DateUtility.getDateStringFromDate(new Date(), "dd/MM/yyyy HH:mm Z"));
			Dialogs.press("OK");
			// An empty box and empty page list fall back to the defaults: one widget on page 1
			// with the RECT numbers, saved in tmpdir under the given name.
			String res = ctrl.signPDFURLToTmp(url(server, "/AppletLessWeb/WhatIsPKI.pdf"), "1234.pdf", "", "");
			assertEquals(new File(System.getProperty("java.io.tmpdir"), "1234.pdf").getAbsolutePath(), res);
			assertSignedOnPages(res, 1);
			PdfArray rect = new PdfReader(res).getPageN(1).getAsArray(PdfName.ANNOTS).getAsDict(0).getAsArray(PdfName.RECT);
			assertEquals("[500, 10, 585, 80]", rect.toString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void signedPdfFailsOnceChanged() throws Exception {
		KeyStore ks = CertificateService.getKeyStore();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDFSigService.showSignature(false);
		PDFSigService.signPDFFile(new FileInputStream(pdf("plain.pdf")), out, (PrivateKey) ks.getKey("signer", null),
				ks.getCertificateChain("signer"), false);
		byte[] signed = out.toByteArray();
		assertTrue(verifies(signed));
		// ISO-8859-1 maps each byte to one char, so the index is a byte offset. With content
		// uncompressed, offset at+6 is the '2' of "(Page 2)", which changes inside the signed
		// range.
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("(Page 2)");
		assertTrue(at > 0);
		signed[at + 6] = 'X';
		assertFalse(verifies(signed));
	}

	@Test
	void signsXmlInPlaceAndIntoAnotherFile() throws Exception {
		PKICtrlPDF ctrl = behindGate();
		Path same = xml("same.xml");
		Path other = xml("other.xml");
		Path copy = dir.resolve("copy.xml");
		byte[] plain = Files.readAllBytes(other);
		Dialogs.press("OK");
		// The first signing in place succeeds and validates. A second attempt on the same file is
		// expected to return false and show the already-signed label.
		assertTrue(ctrl.doXMLSignatureInSameFile(same.toString()));
		assertTrue(ctrl.vlidateSignedXml(same.toString()));
		assertFalse(ctrl.doXMLSignatureInSameFile(same.toString()));
		assertEquals("XML file already signed", label());
		Dialogs.press("OK");
		Dialogs.chooseFile(copy.toFile());
		assertTrue(ctrl.doXMLSignatureInAnotherFile(other.toString()));
		// Signing into another file leaves the source bytes unchanged and writes the signed copy
		// where the chooser points.
		assertArrayEquals(plain, Files.readAllBytes(other));
		assertTrue(ctrl.vlidateSignedXml(copy.toString()));

		byte[] der = Dialogs.certificate("signer").getEncoded();
		HttpServer server = serve("/signer.cer", der);
		try {
			// The certificate served as DER is expected to come back as Base64 of those same
			// bytes.
			assertEquals(Base64Service.encode(der), ctrl.loadCrertificateFromUrl(url(server, "/signer.cer")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void appletSignsAndVerifiesReportingOnItsPanel() throws Exception {
		PKICtrlPDF ctrl = behindGate();
		Dialogs.press("OK");
		String sig = ctrl.signText("abc");
		String key = ctrl.getClientPublicKeyString();
		assertTrue(ctrl.verifyText("abc", sig, key));
		// The success message has two spaces between its words, so it must match exactly.
		assertEquals("verified  successfully", label());
		assertFalse(ctrl.verifyText("abd", sig, key));
		assertEquals("verification failed.", label());
		assertTrue(ctrl.verifyTextSHA2("abc", ctrl.signTextSHA2("abc"), key));
		// A signText signature fails the SHA2 check, and a signFileSHA2 signature fails
		// verifyFile, so the plain and SHA2 forms cannot be mixed.
		assertFalse(ctrl.verifyTextSHA2("abc", sig, key));
		Path file = Files.writeString(dir.resolve("data.txt"), "file content");
		String fileSig = ctrl.signFileSHA2(file.toString());
		assertTrue(ctrl.verifyFileSHA2(file.toString(), fileSig, key));
		assertFalse(ctrl.verifyFile(file.toString(), fileSig, key));

		String attached = ctrl.signStringAttachedModeSHA2("attached text");
		// In attached mode the content travels inside the CMS data, so verifying returns the
		// original text.
		assertEquals("attached text", ctrl.verifyStringAttachedModeSHA2(attached));
		assertEquals("verified  successfully", label());
		assertEquals(SHA256, digestOid(Base64Service.decode(attached)));
		Path p7m = dir.resolve("data.p7m");
		assertTrue(ctrl.signFileAttachedModeSHA2(file.toString(), p7m.toString()));
		assertEquals(SHA256, digestOid(Files.readAllBytes(p7m)));
		// The URL form reads the same file through a file: URI and overwrites the same p7m output.
		assertTrue(ctrl.signURLAttachedModeSHA2(file.toUri().toString(), p7m.toString()));
		assertEquals(SHA256, digestOid(Files.readAllBytes(p7m)));

		Dialogs.press("OK");
		// The WithDialog check opens its own dialog, so each call needs its own OK press.
		assertTrue(ctrl.verifyTextWithDialog("abc", sig, ctrl.getClientCertString()));
		Dialogs.press("OK");
		assertFalse(ctrl.verifyTextWithDialog("abd", sig, ctrl.getClientCertString()));
	}

	@Test
	void appletEncryptsToAKeyAndDecryptsWithItsOwn() throws Exception {
		PKICtrlPDF ctrl = behindGate();
		String own = Base64Service.encode(Dialogs.certificate("encrypt").getPublicKey().getEncoded());
		String text = "secret text";
		String enc = ctrl.encryptTextEXK(text, own);
		Dialogs.press("OK");
		assertEquals(text, ctrl.decryptText(enc));
		assertEquals("Decryption completed", label());

		Path file = Files.write(dir.resolve("in.bin"), text.getBytes(StandardCharsets.UTF_8));
		String encFile = dir.resolve("in.enc").toString();
		String outFile = dir.resolve("out.bin").toString();
		assertEquals(encFile, ctrl.encryptFileToFileEXK(file.toString(), own, encFile));
		assertEquals(outFile, ctrl.decryptFileToFile(encFile, outFile));
		assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(Path.of(outFile)));
		// This label ends with a period, while the text decryption label above does not.
		assertEquals("Decryption completed.", label());
		HttpServer server = serve("/in.enc", Files.readAllBytes(Path.of(encFile)));
		try {
			String viaUrl = dir.resolve("url.bin").toString();
			assertEquals(viaUrl, ctrl.decryptURLToFile(url(server, "/in.enc"), viaUrl));
			assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(Path.of(viaUrl)));
		} finally {
			server.stop(0);
		}

		// the decryption key is not kept for signing, nor the signing key for decrypting
		Dialogs.press("OK");
		assertSignedOnPages(ctrl.signPDFToTmp(pdf("after.pdf").getPath(), RECT, "1"), 1);
		Dialogs.press("OK");
		assertEquals(text, ctrl.decryptText(enc));
	}

	/* As a passed init() leaves it: the applet with its panel. */
	private PKICtrlPDF behindGate() throws Exception {
		PKICtrlPDF ctrl = new PKICtrlPDF();
		panel = new PKICtrlPanel();
		// This sets the private field pki, which a passed init() would set. Renaming that field
		// breaks every test that uses this helper.
		Field f = PKICtrlPDF.class.getDeclaredField("pki");
		f.setAccessible(true);
		f.set(ctrl, panel);
		return ctrl;
	}

	private String label() {
		// The status label is expected to be the panel's first component.
		return ((JLabel) panel.getComponent(0)).getText();
	}

	/* Three A4 pages "Page 1" to "Page 3", content streams not compressed. */
	private File pdf(String name) throws Exception {
		// Inputs go to the in subfolder so that signed copies written to tmpdir under the same
		// name stay separate.
		File f = Files.createDirectories(dir.resolve("in")).resolve(name).toFile();
		Document doc = new Document(PageSize.A4);
		// Compression level 0 keeps page text as literal bytes, which the tamper test searches
		// for.
		PdfWriter.getInstance(doc, new FileOutputStream(f)).setCompressionLevel(0);
		doc.open();
		for (int i = 1; i <= 3; i++) {
			// A newPage call on the still-empty first page is ignored, so the loop makes exactly
			// three pages.
			doc.newPage();
			doc.add(new Paragraph("Page " + i));
		}
		doc.close();
		return f;
	}

	private Path xml(String name) throws Exception {
		return Files.writeString(dir.resolve(name), "<order><item id=\"1\">42</item></order>");
	}

	/* Sends the body as a slow network does: in two parts, each after a pause. */
	private static HttpServer serve(String path, byte[] body) throws Exception {
		// Port 0 lets the system choose a free port, and url() reads it back.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext(path, x -> {
			// A response length of 0 makes the server send the body chunked, so clients get no
			// size in advance.
			x.sendResponseHeaders(200, 0);
			try (OutputStream o = x.getResponseBody()) {
				// For a 1001-byte body the halves are 500 and 501 bytes.
				int half = body.length / 2;
				pause();
				o.write(body, 0, half);
				o.flush();
				pause();
				o.write(body, half, body.length - half);
			}
		});
		s.start();
		return s;
	}

	private static void pause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			// Setting the interrupt flag again keeps the interrupt visible to the server thread.
			Thread.currentThread().interrupt();
		}
	}

	private static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static String digestOid(byte[] cms) throws Exception {
		return new CMSSignedData(cms).getSignerInfos().getSigners().iterator().next().getDigestAlgOID();
	}

	private static boolean verifies(byte[] pdf) {
		try {
			AcroFields af = new PdfReader(pdf).getAcroFields();
			// Exactly one signature is expected. Any exception, such as from a damaged file,
			// counts as failing to verify.
			assertEquals(1, af.getSignatureTypes().size());
			return af.verifySignature(af.getSignatureTypes().keySet().iterator().next()).verify();
		} catch (Exception e) {
			return false;
		}
	}

	/* Verifies, and the signature's widgets are on exactly these pages. */
	private static void assertSignedOnPages(String file, Integer... pages) throws Exception {
		byte[] pdf = Files.readAllBytes(Path.of(file));
		assertTrue(verifies(pdf), file);
		PdfReader r = new PdfReader(pdf);
		List<Integer> boxed = new ArrayList<Integer>();
		for (int p = 1; p <= r.getNumberOfPages(); p++) {
			PdfArray annots = r.getPageN(p).getAsArray(PdfName.ANNOTS);
			for (int i = 0; annots != null && i < annots.size(); i++) {
				PdfDictionary a = annots.getAsDict(i);
				// A widget can be merged with its field or point to a parent field, and FT is read
				// from whichever holds it.
				PdfDictionary field = a.getAsDict(PdfName.PARENT) != null ? a.getAsDict(PdfName.PARENT) : a;
				if (PdfName.SIG.equals(field.get(PdfName.FT)))
					boxed.add(p);
			}
		}
		// One entry is added per signature widget, in page order, so two widgets on one page would
		// also fail this check.
		assertEquals(Arrays.asList(pages), boxed);
	}
}
