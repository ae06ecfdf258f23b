/*
 * Pairs a trust verdict with an optional reason, such as a certificate path validator's message.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CertCheckResult {
  final boolean trusted;
  final String reason;

  public CertCheckResult(boolean trusted, @Nullable String reason) {
    this.trusted = trusted;
    this.reason = reason;
  }
}
