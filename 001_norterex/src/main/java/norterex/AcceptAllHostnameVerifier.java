/*
 * Supplies a hostname verifier that hands every check to the platform's default HTTPS verifier.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {

	/**
	 * Read once at class load, so later changes to the JVM-wide default are not seen.
	 */
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String s, SSLSession sslSession) {
		return DEFAULT_VERIFIER.verify(s, sslSession);
	}
}
