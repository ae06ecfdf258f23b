/*
 * Adapts a DevOpsHost to CredentialProvider by delegating every call to the one wrapped host,
 * whatever the server URL or host name argument is. Each trust and key manager is built fresh and
 * shares the caller's flag. Hostname checks use the JDK's default verifier.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;

class DevOpsSecurityFactory implements CredentialProvider {

	final DevOpsHost host;

	DevOpsSecurityFactory(DevOpsHost host) {
		this.host = host;
	}

	@NotNull @Override public Credential getCredential(@NotNull String serverUrl) throws JsonCancelledException {
		return host.getCredentials();
	}

	/**
	 * The host parameter shadows the field, so this.host names the DevOpsHost.
	 */
	@Override public TrustManager getTrustManager(@NotNull String host, @NotNull BooleanFlag trustCancelled) {
		return new CertificateTrustManager(this.host, trustCancelled);
	}

	@Override public KeyManager getKeyManager(@NotNull String host, @NotNull BooleanFlag callback) {
		return new ClientCertificateKeyManager(this.host, callback);
	}

	@Override public HostnameVerifier getHostnameVerifier(@NotNull String host) {
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	/**
	 * The offered certificate path is recorded on the host, and true is returned for any value.
	 */
	@Override public boolean isAllowed(@NotNull String host, String value) {
		this.host.setCertificatePath(value);
		return true;
	}

	/**
	 * The title argument is saved as the host's token, and a retry is requested every time.
	 */
	@Override public boolean requestRetry(@NotNull String url, String title) {
		this.host.saveToken(title);
		return true;
	}
}
