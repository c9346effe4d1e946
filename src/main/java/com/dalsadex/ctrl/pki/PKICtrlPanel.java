/*
 * Shows a single label whose text and icon the caller sets. A resource message is looked up by key
 * in the messages bundle for the default locale, and the key itself is shown when that lookup
 * fails.
 */
package com.dalsadex.ctrl.pki;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PKICtrlPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final String BUNDLE = "com.dalsadex.ctrl.pki.messages";

	private final JLabel label = new JLabel();

	public PKICtrlPanel() {
		super(new BorderLayout());
		add(this.label, BorderLayout.CENTER);
	}

	public void setLabelMessage(String msg) {
		this.label.setText(msg);
	}

	public void setLabelResourceMessage(String key) {
		String msg;
		try {
			msg = ResourceBundle.getBundle(BUNDLE).getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle and a missing key both land here, so the label then shows the raw
			// key.
			msg = key;
		}
		setLabelMessage(msg);
	}

	public void setLabelIcon(String name) {
		URL url = PKICtrlPanel.class.getResource(name);
		this.label.setIcon(url == null ? null : new ImageIcon(url));
	}
}
