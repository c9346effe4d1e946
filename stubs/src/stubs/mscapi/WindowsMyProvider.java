/*
 * Registers under the key store type Windows-MY an engine that opens the PKCS#12 file in
 * engineLoad and passes each query on to it, turning a KeyStoreException into
 * IllegalStateException. The stream and password given to load are not read. engineLoad has to run
 * before any query, since p12 stays null until then.
 */
package stubs.mscapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Test stand-in for the Windows "MY" certificate store (KeyStore type "Windows-MY" of the SunMSCAPI
 * provider, only in Windows' JDK), where the user's DSC token shows its certificates. Here the token
 * is a PKCS#12 file: system property stubs.token.file names it, stubs.token.password gives its password.
 * Its entries are served read-only, and getKey(alias, any password) answers with the file's password,
 * like a token already unlocked. No project code names this class: only the run's configuration
 * registers it (-Djava.security.properties=stubs/windows-my.security, with stubs on the class path).
 */
public final class WindowsMyProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public WindowsMyProvider() {
		super("WindowsMyStandIn", "1.0", "Stand-in for the Windows-MY key store: a PKCS#12 file as the DSC token");
		put("KeyStore.Windows-MY", TokenKeyStore.class.getName());
	}

	/** The "Windows-MY" key store: the entries of the PKCS#12 file named by stubs.token.file. */
	public static final class TokenKeyStore extends KeyStoreSpi {

		private KeyStore p12;
		private char[] password;

		public TokenKeyStore() {
		}

		@Override
		public void engineLoad(InputStream stream, char[] ignored)
				throws IOException, NoSuchAlgorithmException, CertificateException {
			String file = System.getProperty("stubs.token.file");
			if (file == null || file.isEmpty()) {
				throw new IOException("system property stubs.token.file (the PKCS#12 token) is not set");
			}
			String pw = System.getProperty("stubs.token.password", "");
			try (InputStream in = new FileInputStream(file)) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(in, pw.toCharArray());
				this.p12 = ks;
				this.password = pw.toCharArray();
			} catch (KeyStoreException e) {
				throw new IOException("cannot read token " + file, e);
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] ignored)
				throws NoSuchAlgorithmException, UnrecoverableKeyException {
			try {
				return p12.getKey(alias, password);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			try {
				return p12.getCertificateChain(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			try {
				return p12.getCertificate(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			try {
				return p12.getCreationDate(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Enumeration<String> engineAliases() {
			try {
				return p12.aliases();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			try {
				return p12.containsAlias(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public int engineSize() {
			try {
				return p12.size();
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			try {
				return p12.isKeyEntry(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			try {
				return p12.isCertificateEntry(alias);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			try {
				return p12.getCertificateAlias(cert);
			} catch (KeyStoreException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain)
				throws KeyStoreException {
			throw new KeyStoreException("the Windows-MY stand-in is read-only");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("the Windows-MY stand-in is read-only");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			throw new KeyStoreException("the Windows-MY stand-in is read-only");
		}

		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			throw new KeyStoreException("the Windows-MY stand-in is read-only");
		}

		@Override
		public void engineStore(OutputStream stream, char[] pw) {
			throw new UnsupportedOperationException("the Windows-MY stand-in is read-only");
		}
	}
}
