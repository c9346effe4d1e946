/*
 * Opens files and URLs and creates temp files, each inside AccessController.doPrivileged, so the
 * access is checked against this class's own permissions rather than those of every caller on the
 * stack. A checked exception thrown inside an action comes out wrapped in
 * PrivilegedActionException, and each method unwraps it to the type it declares.
 */
package com.dalsadex.pki.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * File, URL and temp-file access, each run in a privileged block.
 */
@SuppressWarnings("removal")
public class PrivilagedFunctions {

	private PrivilagedFunctions() {
	}

	public static FileInputStream getFileInputStream(final String fileName) throws FileNotFoundException {
		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction<FileInputStream>() {
				public FileInputStream run() throws FileNotFoundException {
					return new FileInputStream(fileName);
				}
			});
		} catch (PrivilegedActionException e) {
			// run can throw only FileNotFoundException, so the wrapped exception always has that
			// type and the cast holds.
			throw (FileNotFoundException) e.getException();
		}
	}

	public static FileOutputStream getFileOutputStream(final String fileName) throws FileNotFoundException {
		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction<FileOutputStream>() {
				public FileOutputStream run() throws FileNotFoundException {
					return new FileOutputStream(fileName);
				}
			});
		} catch (PrivilegedActionException e) {
			throw (FileNotFoundException) e.getException();
		}
	}

	/** Opens an http, https or file URL for reading. */
	public static InputStream getInputStreamFromURL(final String url) throws IOException {
		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>() {
				public InputStream run() throws IOException {
					return new URL(url).openStream();
				}
			});
		} catch (PrivilegedActionException e) {
			// MalformedURLException is itself an IOException, so any exception run throws passes
			// this cast.
			throw (IOException) e.getException();
		}
	}

	/**
	 * Creates the file of that name in java.io.tmpdir; null when the name leads
	 * outside that directory or the file can't be created.
	 */
	public static File createTempFile(final String fileName) {
		return AccessController.doPrivileged(new PrivilegedAction<File>() {
			public File run() {
				String dir = System.getProperty("java.io.tmpdir");
				File f = null;
				try {
					f = new File(dir, fileName);
					// With java.io.tmpdir as /tmp, the name "a" gives /tmp/a, which is inside;
					// "../etc/a" canonicalises to /etc/a and yields null.
					if (!isInsideDirectory(new File(dir), f)) {
						return null;
					}
					// Its false result for an already existing file is not checked, so an existing
					// file is returned as well.
					f.createNewFile();
				} catch (IOException ioe) {
					f = null;
				}
				return f;
			}
		});
	}

	private static boolean isInsideDirectory(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling such as /tmpx/a from passing the prefix test
		// against /tmp.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return f.getCanonicalPath().startsWith(basePath);
	}
}
