/*
 * The bisect result dialog, an option dialog with an extra Copy ID button that copies the short id
 * given at construction.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

class BisectResultDialog extends OptionDialog {
   final String idText;

   BisectResultDialog(BisectMarkTask owner, MessageIcon icon, String id, String title, String message, String text, String confirmLabel, String cancelLabel, boolean enabled, ShellScope scope, String idString) {
      super(icon, id, title, message, text, confirmLabel, cancelLabel, enabled, scope);
      this.idText = idString;
   }

   @Override
   protected Button createActionButton(@NotNull ButtonPanel buttons, @NotNull MnemonicAssigner mnemonics) {
      // The copy button is added to the panel before the base class adds its own action button.
      buttons.addButton(new CopyIdButtonAction(this, "Copy ID"), ButtonKind.OTHER);
      return super.createActionButton(buttons, mnemonics);
   }
}
