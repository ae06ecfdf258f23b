/*
 * Declares a credential holder's operations: lock and enabled queries, a non-null secret getter
 * with nullable setter, PasswordService-based loading and lookup, and setting entries.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CredentialHolder {
  boolean isLocked();

  boolean isEnabled();

  @NotNull
  String getSecret();

  void setSecret(@Nullable String secret);

  void load(@Nullable PasswordService passwordService, @NotNull BooleanDispatcher successDispatcher);

  boolean contains(@Nullable PasswordService passwordService);

  void setEntries(Set entries);
}
