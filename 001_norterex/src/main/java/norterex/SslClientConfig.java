/*
 * Supplies a fixed set of TLS and login settings to callers of CredentialProvider. These are the
 * same login and password for every request, a prompting trust manager tied to one expected
 * fingerprint, an optional client key manager and no hostname verifier.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SslClientConfig implements CredentialProvider {
    final String login;
    final String password;
    final String certificateFingerprint;
    final FingerprintStore trustPolicy;
    final ShellScope listener;
    final X509KeyManager keyManager;

    SslClientConfig(String login, String password, String certificateFingerprint, FingerprintStore trustPolicy, ShellScope listener, X509KeyManager keyManager) {
        this.login = login;
        this.password = password;
        this.certificateFingerprint = certificateFingerprint;
        this.trustPolicy = trustPolicy;
        this.listener = listener;
        this.keyManager = keyManager;
    }

    @Override
    @NotNull
    public Credential getCredential(@NotNull String s) {
        // The argument is ignored; every call builds a new credential from the same login and
        // password.
        return new UserPasswordCredential(login, password);
    }

    @Override
    public TrustManager getTrustManager(@NotNull String url, @NotNull BooleanFlag cancelFlag) {
        // Each call builds a new PromptingTrustManager that checks against the stored fingerprint
        // and fingerprint store for this url.
        return new PromptingTrustManager(certificateFingerprint, url, true, this.trustPolicy, this.listener);
    }

    @Override
    @Nullable
    public HostnameVerifier getHostnameVerifier(@NotNull String url) {
        return null;
    }

    @Override
    @Nullable
    public KeyManager getKeyManager(@NotNull String host, @NotNull BooleanFlag cancelFlag) {
        return keyManager;
    }

    @Override
    public boolean isAllowed(@NotNull String authenticationScheme, String realm) {
        // No authentication scheme is ever allowed, and requestRetry below likewise never asks for
        // a retry.
        return false;
    }

    @Override
    public boolean requestRetry(@NotNull String url, String connectionFailedInfo) {
        return false;
    }
}
