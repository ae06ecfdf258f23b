/*
 * Supplies the dialog that CertificateAuthenticator runs to fill one credentials entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DialogCreator {
  BaseDialog createDialog(@NotNull ServerCredentials credentials, @NotNull PasswordService passwordService, @NotNull ShellScope shellScope, @NotNull DialogFactory dialogFactory);
}
