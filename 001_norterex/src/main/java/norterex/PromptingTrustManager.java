/*
 * Decides whether a server certificate chain is trusted, trying in order the platform's default
 * trust anchors when local checking is on, a fingerprint remembered for the host, a
 * caller-supplied default fingerprint and finally the user through FingerprintDialog. The static
 * initializer builds PKIX parameters once from the default TrustManagerFactory's accepted issuers;
 * if that fails they stay null and the local check reports untrusted. A fingerprint accepted by
 * default match or by the user is saved in the FingerprintStore under the host parsed from the
 * URL, so later checks pass without asking.
 */
package norterex;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PromptingTrustManager implements X509TrustManager {

  private static final Logger2 logger;
  /**
   * Null when the static setup failed; validateAgainstLocalAuthorities then reports untrusted
   * without a reason.
   */
  private static PKIXParameters localAuthorityParams;
  private final String defaultFingerprint;
  private final boolean checkLocalAuthorities;
  private final String host;
  private final FingerprintStore fingerprintStore;
  private final ShellScope dialogDisplayer;

  static {
    logger = Log.getLogger("norterex.transport.http");
    logger.debug("Initializing trusted local authorities");
    try {
      //get the trusted certificates
      final TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      final HashSet<TrustAnchor> trustAnchors = new HashSet<>();
      tmFactory.init((KeyStore) null); // using default KeyStore values
      //store the default certificates
      Arrays.asList(tmFactory.getTrustManagers()).stream().forEach(tm -> {
        for (X509Certificate cert : Arrays.asList(((X509TrustManager) tm).getAcceptedIssuers())) {
          logger.debug(() -> "  adding " + cert.getSubjectDN());
          trustAnchors.add(new TrustAnchor(cert, null));
        }
      });
      localAuthorityParams = new PKIXParameters(trustAnchors);
      // Revocation checking is off, so path validation makes no CRL or OCSP lookups.
      localAuthorityParams.setRevocationEnabled(false);
    }
    catch (NoSuchAlgorithmException | KeyStoreException | InvalidAlgorithmParameterException e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Digests the certificate's DER encoding with the named algorithm and writes each byte as two
   * uppercase hex digits joined by colons, e.g. bytes 0x0A and 0xFF give "0A:FF"; an unknown
   * algorithm becomes a CertificateException.
   */
  public static String fingerprint(X509Certificate cert, String algorithm)
    throws CertificateException {
    byte[] byteKey = cert.getEncoded();
    final MessageDigest dig;
    try {
      dig = MessageDigest.getInstance(algorithm);
    }
    catch (NoSuchAlgorithmException ex) {
      throw new CertificateException("Can't create MD5-digest!");
    }
    byte[] digest = dig.digest(byteKey);
    StringBuffer shortDigest = new StringBuffer();
    for (int i = 0; i < digest.length; i++) {
      appendHexByte(digest[i], shortDigest);
      if (i < digest.length - 1)
        shortDigest.append(":");
    }
    return shortDigest.toString();
  }

  private static void appendHexByte(byte bPart, StringBuffer sbBuf) {
    char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                       'A', 'B', 'C', 'D', 'E', 'F'};
    // Masking before the shift keeps sign extension of negative bytes out of the index: (byte)
    // 0xAB gives 10 and 11, so "AB".
    int iHigh = (bPart & 0xf0) >> 4;
    int iLow = bPart & 0x0f;
    sbBuf.append(hexChars[iHigh]);
    sbBuf.append(hexChars[iLow]);
  }

  public PromptingTrustManager(@Nullable String defaultFingerprint, @NotNull String url, boolean checkLocalAuthorities,
                                   @NotNull FingerprintStore fingerprintStore, @Nullable ShellScope dialogDisplayer) {
    this.defaultFingerprint = defaultFingerprint;
    this.checkLocalAuthorities = checkLocalAuthorities;
    // strip the scheme and the path from the URL
    String s = url;
    int pos = s.indexOf("://");
    if (pos > 0) {
      pos += 3;
      int posEnd = url.indexOf('/', pos);
      if (posEnd >= 0)
        s = s.substring(pos, posEnd);
    }
    this.host = s;
    this.fingerprintStore = fingerprintStore;
    this.dialogDisplayer = dialogDisplayer;
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    logger.debug("getAcceptedIssuers");
    return new X509Certificate[0];
  }

  @Override
  public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
    if (cert == null || cert.length == 0) {
      throw new CertificateException("The server '" + this.host + "' did not provide a certificate");
    }
    final CertCheckResult localCheck;
    // A chain valid against the default anchors returns at once; otherwise the result is kept so
    // its reason can be logged before the user is asked.
    if (checkLocalAuthorities) {
      localCheck = validateAgainstLocalAuthorities(cert);
      if (localCheck.trusted) {
        logger.debug((host + " trusted by locally trusted authority"));
        return;
      }
    }
    else {
      localCheck = null;
    }
    // Only the leaf certificate is fingerprinted; "SHA" is the JCA alias for SHA-1, so the result
    // has 20 hex pairs.
    final String fingerprint = fingerprint(cert[0], "SHA");
    final String storedFingerprint = this.fingerprintStore.getFingerprint(host);
    // With a stored fingerprint, matching it or the default passes without touching the store; a
    // mismatch falls through to the prompt with the old value, which makes the dialog warn of a
    // change.
    if (storedFingerprint != null) {
      if (Objects.equals(fingerprint, storedFingerprint) || (this.defaultFingerprint != null
                                                             && Objects.equals(fingerprint, this.defaultFingerprint))) {
        // matches the stored or the default fingerprint
        logger.debug((host + " trusted by known fingerprint"));
        return;
      }
    }
    else if (this.defaultFingerprint != null && Objects.equals(fingerprint, this.defaultFingerprint)) {
      this.fingerprintStore.setFingerprint(host, this.defaultFingerprint);
      logger.debug((host + " trusted by default fingerprint"));
      return;
    }

    // Without a displayer nobody can be asked, so any unknown or changed fingerprint is rejected.
    if (this.dialogDisplayer == null) {
      logger.debug((host + " not trusted, no dialog displayer set"));
      throw new CertificateException("The fingerprint of the server '" + this.host + "' "
        + "has been rejected by the user (dialog displaying disabled)");
    }

    if (localCheck != null) {
      logger.error((host + " not trusted by local authorities" + (localCheck.reason != null ? ": " + localCheck.reason : "")));
    }
    logger.debug((host + " not trusted, asking user"));
    // The dialog gets the stored fingerprint, null when none, so a first sighting asks a question
    // while a change shows a warning; rejection throws.
    if (!BlockingLoader.succeeds(() -> new FingerprintDialog(fingerprint, storedFingerprint, host, this.dialogDisplayer))) {
      logger.debug((host + " not trusted, fingerprint rejected by user"));
      throw new CertificateException("The fingerprint of the server '" + this.host + "' "
        + "has been rejected by the user.");
    }
    logger.debug((host + " trusted now by user"));
    // Overwrites any earlier entry for the host, so a changed fingerprint replaces the old one.
    this.fingerprintStore.setFingerprint(host, fingerprint); // ok, trust it here and in future
  }

  @Override
  public void checkClientTrusted(X509Certificate[] cert, String s) {
    logger.debug("checkClientTrusted " + cert + " " + s);
  }

  /**
   * Builds a path from the chain in its given order with the leaf first and validates it with PKIX
   * against the static anchors; a validator rejection yields untrusted with its message, other
   * failures are logged as errors with the same outcome.
   */
  private static CertCheckResult validateAgainstLocalAuthorities(X509Certificate[] cert) {
    Assertions.assertTrue(cert.length > 0);
    if (localAuthorityParams == null) {
      logger.warn("Skipping check against local authorities because of missing PKIXParameters");
      return new CertCheckResult(false, null);
    }
    final X509Certificate certToValidate = cert[0];
    try {
      // Create the certificate path
      final CertPath path = CertificateFactory.getInstance("X.509")
        .generateCertPath(Arrays.asList(cert));

      // Validate it against the trusted anchors.
      PKIXCertPathValidatorResult pkixCertPathValidatorResult =
        (PKIXCertPathValidatorResult) CertPathValidator.getInstance("PKIX")
          .validate(path, localAuthorityParams);

      if (pkixCertPathValidatorResult == null) {
        logger.debug(() -> "Validation for " + certToValidate.getSubjectDN() + " failed");
        return new CertCheckResult(false, null);
      }
      logger.debug(() -> "Validation for " + certToValidate.getSubjectDN() + " succeeded by " + pkixCertPathValidatorResult.getTrustAnchor().getTrustedCert().getSubjectDN());
      return new CertCheckResult(true, null);
    }
    catch (CertPathValidatorException e) {
      logger.debug("Validation for " + certToValidate.getSubjectDN() + " failed: " + e.getMessage());
      return new CertCheckResult(false, e.getMessage());
    }
    catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException e) {
      logger.error("Validation for " + certToValidate.getSubjectDN() + " failed", e);
      return new CertCheckResult(false, e.getMessage());
    }
  }
}
