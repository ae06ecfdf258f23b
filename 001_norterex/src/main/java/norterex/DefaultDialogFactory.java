/*
 * Builds the three credential dialogs a DialogCreator may request. Each method hands its dialog
 * the ServerCredentials given at construction, so whatever the dialog edits is the same object
 * that CertificateAuthenticator then writes with storePassword and registers with addPassword.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultDialogFactory implements DialogFactory {
  final ServerCredentials credentials;
  
  DefaultDialogFactory(CertificateAuthenticator authenticator, ServerCredentials credentials) {
    this.credentials = credentials;
  }
  
  @Override
  public BaseDialog createFullDialog(@NotNull String authenticatorName, @NotNull String dialogId, boolean showUsername, @NotNull String title, @NotNull String message, String usernamePrompt, @Nullable String tokenValue, @NotNull ServerCredentials credentials, @Nullable PasswordService passwordService, @NotNull ShellScope shellScope) {
    // Title, message, username prompt and token value pass to the page unchanged.
    return (BaseDialog)new DevOpsCredentialsPage(authenticatorName, dialogId, showUsername, title, message, usernamePrompt, tokenValue, this.credentials, shellScope);
  }
  
  @Override
  public BaseDialog createPasswordDialog(@NotNull String authenticatorName, @NotNull String dialogId, @NotNull ServerCredentials credentials, @Nullable PasswordService passwordService, @NotNull ShellScope shellScope) {
    // Gets only the names, the entry and the shell scope.
    return (BaseDialog)new AccessTokenDialog(authenticatorName, dialogId, this.credentials, shellScope);
  }
  
  @Override
  public BaseDialog createCertificateDialog(@NotNull String authenticatorName, @NotNull String dialogId, @NotNull ServerCredentials credentials, @Nullable PasswordService passwordService, @NotNull ShellScope shellScope) {
    // Built from the same four values as the password dialog.
    return (BaseDialog)new UsernameTokenDialog(authenticatorName, dialogId, this.credentials, shellScope);
  }
}
