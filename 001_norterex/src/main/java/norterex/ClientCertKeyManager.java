/*
 * Wraps an X509KeyManager so that every call first sets the passed-in BooleanFlag to true and then
 * returns the delegate's answer unchanged. Nothing here resets the flag, so once any method has
 * run it stays true. Whoever holds the flag can therefore tell afterward whether the key manager
 * was consulted.
 */
package norterex;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class ClientCertKeyManager implements X509KeyManager {

	final X509KeyManager delegate;
	final BooleanFlag tracker;

	ClientCertKeyManager(GitHubGraphQLClient wrapper, X509KeyManager delegate, BooleanFlag tracker) {
		this.delegate = delegate;
		this.tracker = tracker;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		markAccessed();
		return delegate.getClientAliases(keyType, issuers);
	}

	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		markAccessed();
		return delegate.chooseClientAlias(keyTypes, issuers, socket);
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		markAccessed();
		return delegate.getServerAliases(keyType, issuers);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		markAccessed();
		return delegate.chooseServerAlias(keyType, issuers, socket);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		markAccessed();
		return delegate.getCertificateChain(alias);
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		markAccessed();
		return delegate.getPrivateKey(alias);
	}

	// records that the key manager has been consulted
	private void markAccessed() {
		// The previous value returned by getAndSet is discarded; only setting it matters.
		this.tracker.getAndSet(true);
	}

}
