/*
 * Decides whether a server's TLS chain is accepted by asking the DevOpsHost about the first
 * certificate, checked against the host's own server URL. If the host cancels its trust check, the
 * shared BooleanFlag is set so the caller can tell a cancellation from a rejection. No accepted
 * issuers are advertised.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

final class CertificateTrustManager implements X509TrustManager {

	private final DevOpsHost host;
	private final BooleanFlag callback;

	public CertificateTrustManager(@NotNull DevOpsHost host, BooleanFlag callback) {
		this.host = host;
		this.callback = callback;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		if (x509Certificates.length == 0) {
			throw new CertificateException("Can't trust empty certificate list.");
		} else {
			// Only element 0 is checked, which in TLS order is the server's own certificate; the
			// rest of the chain is not looked at here.
			X509Certificate certificate = x509Certificates[0];

			try {
				if (!this.host.isTrusted(this.host.getServerUrl(), certificate)) {
					throw new CertificateException("Server not trusted; ");
				}
			} catch (JsonCancelledException xq) {
				// The flag is set before throwing because the caller only sees a
				// CertificateException from the handshake and needs this to know the trust check
				// was cancelled.
				this.callback.getAndSet(true);
				throw new CertificateException("Server trust cancelled.");
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
