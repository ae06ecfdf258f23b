/*
 * Supplies credentials as a Sha1Digest, failing with GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CredentialSupplier {
  @NotNull
  Sha1Digest loadCredentials() throws GitException;
}
