package com.dalsadex.ctrl.pki;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import com.dalsadex.pki.util.Base64Service;

/* Test helper: answers the program's modal dialogs from another thread, as a user would. */
public final class Dialogs {

	private Dialogs() {
	}

	/* Presses the button of that name (OK, Cancel) in the next window that shows one. */
	public static Thread press(final String buttonName) {
		return answer(new Answer() {
			public boolean on(Window w) {
				final Component b = find(w, buttonName);
				if (!(b instanceof AbstractButton))
					return false;
				// The click runs on the event thread. Returning true ends the guard after the
				// first window it answers.
				SwingUtilities.invokeLater(() -> ((AbstractButton) b).doClick());
				return true;
			}
		});
	}

	/* Chooses that file in the next file chooser that shows. */
	public static Thread chooseFile(File file) {
		return fileChooser(file, true);
	}

	/* Clicks that file in the next file chooser that shows, then presses Cancel. */
	public static Thread cancelAfterClicking(File file) {
		return fileChooser(file, false);
	}

	private static Thread fileChooser(final File file, final boolean approve) {
		return answer(new Answer() {
			public boolean on(Window w) {
				final JFileChooser fc = findChooser(w);
				if (fc == null)
					return false;
				// The selection and the approve or cancel run together on the event thread, so the
				// chooser sees the file before it closes.
				SwingUtilities.invokeLater(() -> {
					fc.setSelectedFile(file);
					if (approve)
						fc.approveSelection();
					else
						fc.cancelSelection();
				});
				return true;
			}
		});
	}

	/* The serial of a token entry as the program writes it (hex bytes and spaces). */
	public static String serial(String alias) throws Exception {
		// toByteArray is two's complement, so a serial with its top bit set gains a leading zero
		// byte.
		return Base64Service.convertToString(certificate(alias).getSerialNumber().toByteArray(), 0);
	}

	public static X509Certificate certificate(String alias) throws Exception {
		// "Windows-MY" is the Windows personal certificate store, so these tests need Windows and
		// the named entries in that store.
		KeyStore ks = KeyStore.getInstance("Windows-MY");
		ks.load(null, null);
		return (X509Certificate) ks.getCertificate(alias);
	}

	private interface Answer {
		boolean on(Window w);
	}

	private static Thread answer(final Answer answer) {
		Thread t = new Thread(() -> {
			// The guard gives up after 30 seconds, checking every 100 ms.
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows())
					if (w.isShowing() && answer.on(w))
						return;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt ends the guard at once.
					return;
				}
			}
		});
		// As a daemon, a leftover guard does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static Component find(Container c, String name) {
		// This is a depth-first search; the first component with a matching name wins.
		for (Component child : c.getComponents()) {
			if (name.equals(child.getName()))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static JFileChooser findChooser(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JFileChooser)
				return (JFileChooser) child;
			if (child instanceof Container) {
				JFileChooser found = findChooser((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
