/*
 * Offers a PKCS12 client certificate to TLS handshakes as a key manager. Credentials are loaded
 * lazily from the path and password the host returns, then cached in the two fields for later
 * handshakes. If none can be had during alias choice, the shared flag is set, and from then on
 * every lookup reports no credentials. Server-side selection is never offered.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ClientCertificateKeyManager implements X509KeyManager {

	private static final Logger2 LOG = Log.getLogger("sc.vcs.devOps");
	private final DevOpsHost tool;
	/**
	 * Shared flag meaning no client certificate should be used; while it reads true,
	 * hasCredentials returns false without loading anything.
	 */
	private final BooleanFlag callback;

	private PrivateKey privateKey;
	private Certificate certificate;

	public ClientCertificateKeyManager(@NotNull DevOpsHost tool, BooleanFlag callback) {
		this.tool = tool;
		this.callback = callback;
	}

	@Override
	public String[] getClientAliases(String s, Principal[] principals) {
		return new String[0];
	}

	@Nullable @Override
	public String chooseClientAlias(String[] strings, Principal[] principals, Socket socket) {
		if (!hasCredentials()) {
			// Records the failure so later handshakes skip loading the key store again.
			callback.getAndSet(true);
			return null;
		} else {
			// The key's algorithm name serves as the alias; the other lookups ignore the alias
			// they are given.
			return certificate.getPublicKey().getAlgorithm();
		}
	}

	@Override
	public String[] getServerAliases(String s, Principal[] principals) {
		return new String[0];
	}

	@Nullable @Override
	public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
		return null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String s) {
		if (!hasCredentials()) {
			return new X509Certificate[0];
		} else {
			return new X509Certificate[] {(X509Certificate)certificate};
		}
	}

	@Nullable @Override
	public PrivateKey getPrivateKey(String s) {
		if (!hasCredentials()) {
			return null;
		} else {
			return privateKey;
		}
	}

	private boolean hasCredentials() {
		if (callback.getValueSynchronized()) {
			return false;
		} else if (certificate == null || privateKey == null) {
			// Reached only while a field is still unset; a null pair means the host has no
			// certificate configured.
			NullablePair nullablePair = tool.getClientCertificate();
			if (nullablePair == null) {
				return false;
			} else {
				try {
					KeyStore keyStore = KeyStore.getInstance("PKCS12");
					Path certPath = (Path)nullablePair.first;
					String password = (String)nullablePair.second;
					char[] passwordChars = password != null ? password.toCharArray() : null;

					try (InputStream stream = Files.newInputStream(certPath)) {
						keyStore.load(stream, passwordChars);
					}

					// Key and certificate both come from the first alias in the store, so any
					// further entries are ignored.
					privateKey = (PrivateKey)keyStore.getKey(keyStore.aliases().nextElement(), passwordChars);
					certificate = keyStore.getCertificate(keyStore.aliases().nextElement());
					return true;
				} catch (GeneralSecurityException | IOException e) {
					LOG.error(e.getMessage(), e);
					return false;
				}
			}
		} else {
			return true;
		}
	}
}
