/*
 * Stands in for a browser. setStub comes before init() so that parameter reads during init() reach
 * the map filled from the arguments. The document base and the code base both resolve to the
 * current working directory as a file URL.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import com.dalsadex.ctrl.pki.PKICtrlPDF;

/**
 * Does the browser's part for the PKICtrlPDF applet and no more: a window holding
 * it, its parameters from name=value arguments, then init() and start().
 */
public class AppletHost implements AppletStub {

	private final Map<String, String> params = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			// Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". An argument with
			// no '=' makes substring(0, -1) throw StringIndexOutOfBoundsException before any
			// window appears.
			host.params.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		PKICtrlPDF applet = new PKICtrlPDF();
		applet.setStub(host);
		JFrame frame = new JFrame("PKICtrlPDF");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(400, 120);
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			return new File(".").toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
