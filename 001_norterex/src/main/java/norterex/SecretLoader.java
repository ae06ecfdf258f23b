package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the secret store for the authentication preferences: the consumer receives the
 * {@link TokenStore}, or null if it can't be opened (for example when the master password is not
 * entered). Without a password service the store is only passed if it is open already.
 */
public interface SecretLoader extends TokenStoreProvider {
  /**
   * The two-argument form never asks for reauthentication; it forwards to getStoreAsync.
   */
  default void load(@Nullable PasswordService passwordService, @NotNull Consumer consumer) {
    getStoreAsync(passwordService, consumer);
  }

  /**
   * With reauthenticate set, the master password is asked for even if the store is open, as
   * before revealing a secret.
   */
  void load(@Nullable PasswordService passwordService, boolean reauthenticate, @NotNull Consumer consumer);

  /**
   * Whether a secret store exists at all.
   */
  boolean isAvailable();

  /**
   * An action that makes the store forget the master password, so that it has to be entered
   * again.
   */
  @NotNull
  Action createClearAction(@NotNull ShellScope scope);
}
