/*
 * Common view of one stored credential, listed by CredentialFileStore and removable through
 * remove.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface CredentialEntry {

  String getToolName();

  String getUrl();

  @Nullable
  String getDetails();

  void remove();

  CredentialHolder getPassphrase();
}
