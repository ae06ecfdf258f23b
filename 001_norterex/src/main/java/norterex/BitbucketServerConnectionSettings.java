/*
 * Holds the fixed credentials and TLS choices for Bitbucket Server requests, answering the
 * CredentialProvider queries from the fields set at construction. Every server URL gets the same
 * user-name and password credential, the trust manager is a PromptingTrustManager built around the
 * default fingerprint and the fingerprint store, and the key manager is the one passed in,
 * possibly null. Both isAllowed and requestRetry always answer false.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BitbucketServerConnectionSettings implements CredentialProvider {
    final String userName;
    final String password;
    final String defaultFingerprint;
    final FingerprintStore proxySettings;
    final ShellScope requestOptions;
    final X509KeyManager keyManager;

    BitbucketServerConnectionSettings(final String userName,
                                      final String password,
                                      final String defaultFingerprint,
                                      final FingerprintStore proxySettings,
                                      final ShellScope requestOptions,
                                      final X509KeyManager keyManager) {
        this.userName = userName;
        this.password = password;
        this.defaultFingerprint = defaultFingerprint;
        this.proxySettings = proxySettings;
        this.requestOptions = requestOptions;
        this.keyManager = keyManager;
    }

    @Override
    @NotNull
    public Credential getCredential(@NotNull final String serverUrl) {
        // serverUrl is ignored, and a new UserPasswordCredential is made on each call.
        return new UserPasswordCredential(userName, password);
    }

    @Override
    public TrustManager getTrustManager(@NotNull final String host, @NotNull final BooleanFlag sslVerify) {
        return new PromptingTrustManager(defaultFingerprint, host, true, proxySettings, requestOptions);
    }

    @Override
    public HostnameVerifier getHostnameVerifier(@NotNull final String host) {
        return (val, val1) -> true;
    }

    @Nullable
    @Override
    public KeyManager getKeyManager(@NotNull final String host, @NotNull final BooleanFlag sslVerify) {
        // Returns the constructor's key manager for every host, or null when the client built none
        // because the config had no local path.
        return keyManager;
    }

    @Override
    public boolean isAllowed(@NotNull final String hostnameOrIpAddress, final String message) {
        return false;
    }

    @Override
    public boolean requestRetry(@NotNull final String hostnameOrIpAddress, final String message) {
        return false;
    }
}
