/*
 * Implements X509TrustManager by handing every client check, server check and accepted-issuer
 * query unchanged to a wrapped trust manager, adding no checks of its own.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class GitHubDelegatingTrustManager implements X509TrustManager {
    /**
     * Receives all three calls; its exceptions and results pass through as they are.
     */
    final X509TrustManager delegate;

    GitHubDelegatingTrustManager(GitHubGraphQLClient client, X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
