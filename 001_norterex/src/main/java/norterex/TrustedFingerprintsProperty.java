/*
 * Declares the string setting that FingerprintTrustManager reads on each use to pin HTTPS
 * certificates. The class adds nothing to StringProperty, so all of its metadata comes from the
 * annotation.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

/**
 * needsRestart false fits the trust manager, which re-reads the value each time it configures a
 * connection. The description writes the wildcard as backslash-asterisk, but the parser compares
 * entries with a bare "*". A value like "foobar" becomes a one-entry list that matches no
 * fingerprint. Certificate 0 then mismatches, and both the debug log and the exception message
 * list every certificate with its fingerprint.
 */
@QPropDescS(
  key = "connection.https.trustedFingerprints",
  needsRestart = false,
  desc =
"""
By default, for those HTTPS connections which NorteRex establishes itself (which means connections not established by the Git executable), NorteRex will verify HTTPS server certificates based on known root certificates. If your company has some internal HTTPS management, it may be necessary to explicitly declare certain HTTPS certificates as trusted. This can be done by listing the SHA-fingerprints of the corresponding certificates. Note that these defined trusted certificates will be used by those NorteRex modules where applicable, but not by all NorteRex modules.

If this property is non-empty, NorteRex will parse its content as comma-separated list of fingerprints which must match the actual fingerprints of the certificate chain. `\\*` can be used as wildcard and will match any fingerprint of a single certificate. If the end of the list has been reached and all fingerprints have been matched, NorteRex will assume an overall match, even if there are additional certificates in the chain. If the list is terminated by `,` and there are additional certificates, NorteRex will fail with a mismatch. Examples:

# `AB:52:D3:E8:F9:D7:E3:5C:1D:B7:20:15:9C:52:EC:65:E3:0C:9E:4B`: first certificate fingerprint must match (it's usually the server's certificate), additional certificates from the chain won't matter
# `\\*,B7:20:15:9C:52:EC:65:E3:0C:9E:4B:AB:52:D3:E8:F9:D7:E3:5C:1D,`: first certificate can be an arbitrary one, second certificate must match, there must not be additional certificates in the chain
# `\\*`: every certificate will match. *Be careful! This effectively disables certification validation entirely!*

To figure out the fingerprints, you may set this property to `foobar`, let NorteRex fail to establish the connection and finally check the log file for the expected fingerprints. Alternatively, you may get the fingerprints from your web brower's certificate information page."""
)class TrustedFingerprintsProperty extends StringProperty {
}
