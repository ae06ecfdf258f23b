/*
 * Wraps an X509TrustManager and forwards all three trust checks to it unchanged, so a
 * CertificateException from the delegate reaches the handshake as is. configureSsl installs it as
 * the SSL context's only trust manager when the provider returns an X509TrustManager.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class DelegatingTrustManager implements X509TrustManager {

  final X509TrustManager delegate;

  DelegatingTrustManager(X509TrustManager delegate2) {
    delegate = delegate2;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
    delegate.checkClientTrusted(x509Certificates, s);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
    delegate.checkServerTrusted(x509Certificates, s);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return delegate.getAcceptedIssuers();
  }

}
