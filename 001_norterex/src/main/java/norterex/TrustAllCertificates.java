/*
 * Installs a host name verifier and an SSL socket factory, either as JVM-wide HttpsURLConnection
 * defaults or on a single connection. The verifier passes every check to the default verifier
 * captured when the class loaded. The socket factory comes from an SSL context initialised with
 * null trust managers, so the JSSE falls back to its default ones. If building the context fails,
 * the error is logged and the previously set factory stays in place.
 */
package norterex;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertificates implements HostnameVerifier, X509TrustManager {

    private static final Logger2 LOG = Log.getLogger("sc.transport.http");

    private static final TrustAllCertificates INSTANCE = new TrustAllCertificates();

    /**
     * Captured at class load, before install replaces the default, so verify delegates to the
     * earlier verifier and not back to this instance.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static void install() {
        HttpsURLConnection.setDefaultHostnameVerifier(INSTANCE);

        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory());
        } catch (GeneralSecurityException ex) {
            LOG.error(ex.getMessage(), ex);
        }
    }

    public static void installOn(HttpsURLConnection connection) {
        connection.setHostnameVerifier(INSTANCE);

        try {
            connection.setSSLSocketFactory(createSocketFactory());
        } catch (GeneralSecurityException ex) {
            LOG.error(ex.getMessage(), ex);
        }
    }

    private TrustAllCertificates() {
        super();
    }

    /**
     * Checks the host name with the platform's default verifier.
     */
    @Override
    public boolean verify(String host, SSLSession session) {
        return PLATFORM_VERIFIER.verify(host, session);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        LOG.debug("getAcceptedIssuers");
        return new X509Certificate[0];
    }

    /**
     * Accepts every certificate chain, only logging it.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String type) {
        LOG.debug("checkClientTrusted " + Arrays.toString(certificates) + " " + type);
    }

    /**
     * Accepts every certificate chain, only logging it.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String type) {
        LOG.debug("checkServerTrusted " + Arrays.toString(certificates) + " " + type);
    }

    private static SSLSocketFactory createSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        // the platform's default trust managers validate the certificate chain
        TrustManager[] platformTrustManagers = null;
        SSLContext instance1 = SSLContext.getInstance("SSL");
        // Null key managers and null trust managers select the JSSE defaults, and the SecureRandom
        // seeds the context.
        instance1.init(null, platformTrustManagers, new SecureRandom());
        return instance1.getSocketFactory();
    }
}
