/*
 * Builds the dialogs a DialogCreator can return: a full page with title, message and an optional
 * username field, and two narrower dialogs that take only the entry to edit. Each receives the
 * ServerCredentials it fills and the shell scope to open in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DialogFactory {
  BaseDialog createFullDialog(@NotNull String authenticatorName, @NotNull String dialogId, boolean showUsername, @NotNull String title, @NotNull String message, @Nullable String usernamePrompt, @Nullable String tokenValue, @NotNull ServerCredentials credentials, @NotNull PasswordService passwordService, @NotNull ShellScope shellScope);
  
  BaseDialog createPasswordDialog(@NotNull String authenticatorName, @NotNull String dialogId, @NotNull ServerCredentials credentials, @Nullable PasswordService passwordService, @NotNull ShellScope shellScope);
  
  BaseDialog createCertificateDialog(@NotNull String authenticatorName, @NotNull String dialogId, @NotNull ServerCredentials credentials, @Nullable PasswordService passwordService, @NotNull ShellScope shellScope);
}
