/*
 * Confirmation dialog for a compare policy that adds an "Always reveal local branch" check box.
 * When the dialog closes with the box on, it sets the policy's revealLocalBranch flag.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

class RevealLocalBranchOption extends AffirmationDialog {
   private boolean revealLocal;
   final CompareCommitAction policy;

   RevealLocalBranchOption(
      CompareCommitAction policy,
      String title,
      String text,
      String okText,
      String cancelText,
      String dsaText,
      String tip,
      boolean defaultOk,
      boolean dsaValue,
      ShellScope cm
   ) {
      super(title, text, okText, cancelText, dsaText, tip, defaultOk, dsaValue, cm);
      this.policy = policy;
   }

   @Override
   protected Button createActionButton(@NotNull ButtonPanel brand, @NotNull MnemonicAssigner buttonId) {
      Button thisOkButton = brand.addCheckBox("Always reveal local branch");
      Button okButton = super.createActionButton(brand, buttonId);
      // Each firing sets the returned button's enabled state to the flag's value before flipping
      // the flag: the first firing disables the button and sets the flag, and the second enables
      // it and clears the flag.
      thisOkButton.addListener(13, x -> {
         okButton.setEnabled(this.revealLocal);
         this.revealLocal = !this.revealLocal;
      });
      return okButton;
   }

   @Override
   protected void disposeShell(int buttonId) {
      super.disposeShell(buttonId);
      // The flag is stored only when it is on and the button id is not -1.
      if (this.revealLocal && buttonId != -1) {
         this.policy.settings.setFlag("revealLocalBranch", true);
      }
   }
}
