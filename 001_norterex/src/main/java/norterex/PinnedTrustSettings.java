/*
 * Supplies TLS settings that build a PromptingTrustManager from a fixed string, the fingerprint
 * store and the shell scope, and offer no client key manager.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PinnedTrustSettings implements TlsProvider
{
	final FingerprintStore settings;
	final ShellScope callback;

	PinnedTrustSettings(FingerprintStore settings,ShellScope callback)
	{
		this.settings=settings;
		this.callback=callback;
	}

	@Override
	public TrustManager getTrustManager(@NotNull String hostname,@NotNull BooleanFlag flag)
	{
		// The first argument is a constant here, where AzureTrustSettings passes its configured
		// host; the requested hostname still goes second.
		return new PromptingTrustManager("0D:17:F9:24:BF:21:14:57:B3:ED:92:85:DD:F0:B1:CA:F0:67:7F:28",hostname,true,settings,callback);
	}

	@Override
	public HostnameVerifier getHostnameVerifier(@NotNull String hostname)
	{
		return (h,s)->true;
	}

	@Override
	@Nullable
	public KeyManager getKeyManager(@NotNull String hostname,@NotNull BooleanFlag flag)
	{
		return null;
	}

	@Override
	public boolean isAllowed(@NotNull String hostname,@Nullable String encoded)
	{
		// False for every hostname and value, as in AzureTrustSettings.
		return false;
	}
}
