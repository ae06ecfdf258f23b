package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Host-side callbacks for connecting to a DevOps server: credentials, certificate trust, the
 * client certificate and error logging.
 */
public interface DevOpsHost {

	/**
	 * Returns the DevOps server URL.
	 *
	 * @return the server URL
	 */
	@NotNull String getServerUrl();

	/**
	 * Returns the DevOps server credentials.
	 *
	 * @return the server credentials
	 * @throws JsonCancelledException if the operation was cancelled
	 */
	@NotNull Credential getCredentials() throws JsonCancelledException;

	/**
	 * Stores the {@code token}.
	 *
	 * @param token token to store, may be {@code null}
	 */
	void saveToken(@Nullable String token);

	/**
	 * Returns whether the TLS certificate of the server is trusted.
	 *
	 * @param serverUrl   the server URL
	 * @param certificate the TLS certificate
	 * @return {@code true} if the certificate is trusted
	 * @throws CertificateException if the certificate cannot be checked
	 * @throws JsonCancelledException  if the trust check was cancelled
	 */
	boolean isTrusted(@NotNull String serverUrl, @NotNull X509Certificate certificate) throws CertificateException, JsonCancelledException;

	/**
	 * Returns the client certificate file and its optional password.
	 *
	 * @return the certificate file and its optional password, or {@code null} if there is no client certificate
	 */
	@Nullable NullablePair getClientCertificate();

	/**
	 * Logs an error.
	 *
	 * @param operation description of the operation (or {@code null})
	 * @param info      additional info
	 * @param t         throwable that occurred
	 */
	void logError(@Nullable String operation, @NotNull String info, @NotNull Throwable t);

	/**
	 * Sets the client certificate path.
	 *
	 * @param certPath path to the certificate
	 */
	void setCertificatePath(@Nullable String certPath);

	/**
	 * Returns {@code true} if a client certificate is available.
	 *
	 * @return {@code true} if a client certificate is available
	 */
	boolean isCertificateAvailable();

	/**
	 * Ensures that the string ends with '/'.
	 *
	 * @param url string to check
	 * @return the URL
	 */
	static String ensureTrailingSlash(String url) {
		return url.endsWith("/") ? url : (url + "/");
	}

	/**
	 * Creates a security factory using the passed {@code server}.
	 *
	 * @param server server implementing {@link DevOpsHost}
	 * @return the security factory
	 */
	static CredentialProvider createSecurityFactory(@NotNull DevOpsHost server) {
		// Each call returns a new factory bound to this server.
		return new DevOpsSecurityFactory(server);
	}
}
