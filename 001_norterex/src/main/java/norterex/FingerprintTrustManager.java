/*
 * Pins HTTPS server certificates to a comma-separated fingerprint list read from the
 * trusted-fingerprints property. applyTrustedFingerprints builds a trust manager from the current
 * value and installs it, through a fresh SSL context's socket factory, on one connection. A blank
 * value leaves the connection untouched. During the handshake checkServerTrusted compares each
 * chain certificate's colon-separated SHA digest with the list entry at the same position, where
 * "*" matches anything. On the first mismatch it throws a CertificateException that describes the
 * whole chain.
 */
package norterex;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

import com.miratra.core.prop.StringProperty;

public class FingerprintTrustManager implements X509TrustManager {
	private static final Logger2 log = Log.getLogger("q.https");

  private static final StringProperty trustedFingerprintsProperty = new TrustedFingerprintsProperty();

  public static boolean hasTrustedFingerprints() {
    return StringUtils.trimToNull(trustedFingerprintsProperty.getValue()) != null;
  }

  public static void applyTrustedFingerprints(@NotNull HttpsURLConnection connection) throws IOException {
    final String fpStr = StringUtils.trimToNull(trustedFingerprintsProperty.getValue());
    if (fpStr == null) {
      return;
    }

    final TrustManager tm = new FingerprintTrustManager(fpStr);
    final SSLContext sslContext = createSslContext(new KeyManager[0], new TrustManager[]{tm});

    connection.setSSLSocketFactory(sslContext.getSocketFactory());
  }

  private final List fingerprints;

	/**
	 * Each part is trimmed. String.split drops trailing empty parts, so a trailing comma is
	 * recorded by appending an empty entry that no real fingerprint equals: "*,AB," yields ["*",
	 * "AB", ""].
	 */
	private FingerprintTrustManager(@NotNull String fpProperty) {
    fingerprints = new ArrayList();

    for (String part : fpProperty.split(",")) {
      fingerprints.add(StringUtils.trimToEmpty(part));
    }

    if (fpProperty.endsWith(",")) {
      fingerprints.add("");
    }
  }

  @Override
	public void checkClientTrusted(X509Certificate[] certificateChain, String s) throws CertificateException {
		log.debug("checkClientTrusted: s=" + s);
		logCertificates(certificateChain);

		log.debug(" => trusted");
	}

  @Override
	public void checkServerTrusted(X509Certificate[] certificateChain, String s) throws CertificateException {
		log.debug("checkServerTrusted s=" + s);
		logCertificates(certificateChain);

		if (certificateChain.length == 0) {
			throw new CertificateException("No certificates to check");
		}
    // A chain shorter than the list fails, except that it may be one entry short when the last
    // entry is the empty trailing-comma marker. With ["*", "AB", ""], a 2-certificate chain passes
    // this check and a 1-certificate chain fails it.
    if (certificateChain.length < fingerprints.size()) {
      String last = (String) fingerprints.getLast();
      if (certificateChain.length < fingerprints.size() - 1 || last.length() >= 1) {
        throw new CertificateException("Certificate chain is too short");
      }
    }

    int mismatchIndex = -1;

    // Matching stops at the end of the list, so certificates beyond it are accepted. A
    // 3-certificate chain against ["*", "AB", ""] reaches index 2, compares with the empty marker,
    // and mismatches there.
    for (int i = 0; i < certificateChain.length; i++) {
      X509Certificate certificate = certificateChain[i];

      String fingerprint = getFingerprint(certificate, "SHA");

      if (i >= fingerprints.size()) {
        break;
      }

      String expectedFingerprint = (String) fingerprints.get(i);
      boolean isWildcard = "*".equals(expectedFingerprint);

      if (!Objects.equals(fingerprint, expectedFingerprint) && !isWildcard) {
        mismatchIndex = i;
        break;
      }

      // ok
      log.debug(" => " + describeCertificate(i, certificate) + " trusted" + (isWildcard ? " by wildcard" : ""));
    }

    if (mismatchIndex < 0) {
      return;
    }

    // Not ok
    log.info(" => certificate #" + mismatchIndex + " not trusted");

    StringBuilder b = new StringBuilder();

    b.append("Certificate #");
    b.append(mismatchIndex);
    b.append(" is not trusted.");
    b.append("\n");
    b.append("\n");

    b.append("Certificate chain:");
    b.append("\n");

    for (int i = 0; i < certificateChain.length; i++) {
      X509Certificate certificate = certificateChain[i];
      b.append(describeCertificate(i, certificate));
      b.append("\n");
    }

    throw new CertificateException(b.toString());
  }

  @Override
	public X509Certificate[] getAcceptedIssuers() {
    log.debug("getAcceptedIssuers");

		X509Certificate[] certificates = new X509Certificate[0];

    log.debug(" => " + Arrays.toString(certificates));

    return certificates;
	}

	private static SSLContext createSslContext(KeyManager[] keyManagers, TrustManager[] trustManagers) throws IOException {
		NoSuchAlgorithmException lastException = null;

		// Protocols are tried in order. A missing algorithm moves on to the next protocol, while a
		// KeyManagementException from init aborts at once as an IOException carrying only its
		// message.
		for (String protocol : (List<String>) getProtocols()) {
			try {
				SSLContext sslContext = SSLContext.getInstance(protocol);
				// A null SecureRandom lets the context use its default source.
				sslContext.init(keyManagers, trustManagers, null);
				return sslContext;
			} catch (NoSuchAlgorithmException e) {
				lastException = e;
			} catch (KeyManagementException e) {
				throw new IOException(e.getMessage());
			}
		}

		// Rethrow exception from last protocol:

		if (lastException != null) {
			throw new IOException(lastException);
		} else {
			throw new IOException(new NoSuchAlgorithmException());
		}
	}

	/**
	 * Returns a list of SSL/TLS protocols in the assumed order of their quality (descending).
	 *
	 * @return Protocol list.
	 */
	private static List getProtocols() {
		List protocols = new ArrayList();

		protocols.add("TLS");
		protocols.add("SSLv3");

		return protocols;
	}

	private static void logCertificates(X509Certificate[] certificateChain) throws CertificateException {
		for (int i = 0; i < certificateChain.length; i++) {
			X509Certificate certificate = certificateChain[i];
			log.debug(describeCertificate(i, certificate));
		}
	}

  @NotNull
  private static String describeCertificate(int i, X509Certificate certificate) throws CertificateException {
		String fingerprint = getFingerprint(certificate, "SHA");
		return "  certificate #" + i + ": " + certificate.getSubjectDN() + " [" + fingerprint + "]";
	}

	// Digest of the encoded certificate as colon-separated hex bytes.
  private static String getFingerprint(X509Certificate cert, String algorithm) throws CertificateException {
		byte[] encoded = cert.getEncoded();

    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      throw new CertificateException("Can't create " + algorithm + "-digest!");
    }

    // Each digest byte becomes two uppercase hex digits, joined by colons with none trailing:
    // bytes 0xAB and 0x05 give "AB:05". This is the form that checkServerTrusted compares against
    // property entries.
    byte[] digest = md.digest(encoded);
    StringBuffer fingerprint = new StringBuffer();
    for (int i = 0; i < digest.length; i++) {
      appendHex(digest[i], fingerprint);
      if (i < digest.length-1) {
        fingerprint.append(":");
      }
    }
    return fingerprint.toString();
	}

	private static void appendHex(byte b, StringBuffer sb) {
    char[] map = {
      '0', '1', '2', '3',
      '4', '5', '6', '7',
      '8', '9', 'A', 'B',
      'C', 'D', 'E', 'F'
    };

    // Masking before the shift keeps sign extension out: for (byte) 0xAB, hi is 10 and lo is 11,
    // which gives "AB".
    int hi = (b & 0xF0) >> 4;
    int lo = (b & 0x0F);

    sb.append(map[hi]).append(map[lo]);
	}
}
