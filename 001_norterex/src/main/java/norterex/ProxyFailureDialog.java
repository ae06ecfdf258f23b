/*
 * Error dialog that ProxyConnector shows when opening a stream fails with a network error; it
 * keeps the host text and settings so its configure-proxy button can open the proxy page for them.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class ProxyFailureDialog extends MessageDialog {
   final String host;
   final ProxySettings settings;
   private final ProxySync syncHandler;

   public ProxyFailureDialog(@NotNull String message, @NotNull String details, @NotNull String host, @NotNull ProxySettings settings, @NotNull ProxySync syncHandler, @NotNull ShellScope shellScope) {
      super(errorType, "qProxyConnectionFailed", "Connection Failed", message, details, shellScope);
      this.host = host;
      this.settings = settings;
      this.syncHandler = syncHandler;
   }

   @Override
   protected Button createActionButton(@NotNull ButtonPanel buttonsPanel, @NotNull MnemonicAssigner mnemonics) {
      // The configure-proxy button runs RetryAction, which opens ProxyConfigPage with this
      // dialog's host, settings and scope.
      buttonsPanel.addButton(new RetryAction(this, UiStrings.ellipsize(UiStrings.configureProxyTitle())), ButtonKind.AFFIRMATION);
      this.createNamedButton(UiStrings.cancelLabel(), -1, ButtonKind.CANCEL, buttonsPanel, null);
      // Retry is created with id 2 and Cancel with -1, so callers can tell the two buttons apart.
      return this.createNamedButton("Retry", 2, ButtonKind.AFFIRMATION, buttonsPanel, null);
   }
}
