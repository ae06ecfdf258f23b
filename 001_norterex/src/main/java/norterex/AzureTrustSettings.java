/*
 * Supplies TLS settings for an Azure host. Every trust check goes through a new
 * PromptingTrustManager built from the configured host, the fingerprint store and the shell scope.
 * The same client key manager is offered for every hostname.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AzureTrustSettings implements TlsProvider
{
	final String host;
	final FingerprintStore settings;
	final ShellScope callback;
	final X509KeyManager keyManager;

	AzureTrustSettings(String host,FingerprintStore settings,ShellScope callback,X509KeyManager keyManager)
	{
		this.host=host;
		this.settings=settings;
		this.callback=callback;
		this.keyManager=keyManager;
	}

	@Override
	public TrustManager getTrustManager(@NotNull String hostname,@NotNull BooleanFlag flag)
	{
		// Both the configured host and the requested hostname are passed on.
		return new PromptingTrustManager(host,hostname,true,settings,callback);
	}

	@Override
	@Nullable
	public HostnameVerifier getHostnameVerifier(@NotNull String hostname)
	{
		return null;
	}

	@Override
	@Nullable
	public KeyManager getKeyManager(@NotNull String hostname,@NotNull BooleanFlag flag)
	{
		// The same key manager for every hostname, regardless of the flag.
		return keyManager;
	}

	@Override
	public boolean isAllowed(@NotNull String hostname,String encoded)
	{
		return false;
	}
}
