/*
 * Dialog that asks for the name of a new local branch and works out how it should be created.
 * checkEditor checks the name field live in a fixed order: the name's syntax, then that it is not
 * the current branch, then the injected BranchAddChecker. The Add path ends in validateAndAdd,
 * which records the checkout choice and runs the remote-prefix warning. The checker then produces
 * a BranchAddResult before control returns to the superclass's hasChildShells. Callers read
 * getResult and isCheckout afterwards, and disposeShell saves the checkout choice as the next
 * default.
 */
package norterex;

import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Icons;

public final class AddBranchDialog extends ConfigurableDialog implements EditorChecker {
   private final BranchAccess branchModel;
   private final Preferences config;
   private final String initialName;
   private final Action checkoutAction;
   /**
    * Raw set of remote names, which checkRemotePrefix reads as strings.
    */
   private final Set remoteNames;
   private final BranchAddChecker checker;
   /**
    * Whether the checkout variant may be the default button; it also decides whether disposeShell
    * saves the preference.
    */
   private final boolean switchToBranch;
   private EditableComboField nameField;
   /**
    * Set only by the checker's callback in addBranch; it stays null until then.
    */
   private BranchAddResult result;
   /**
    * The last value passed to validateAndAdd, read by isCheckout and saved in disposeShell.
    */
   private boolean checkout;

   /**
    * Warns when the name begins with a remote name plus a slash, and runs onOk only once the user
    * is past that warning. Each remote name is lower-cased with Locale.ROOT before the prefix
    * test. With remotes {"origin"}, "origin/fix" shows the option dialog and returns at the first
    * match, leaving onOk to RemotePrefixContinueTask. "fix/origin" matches nothing, so onOk runs
    * at once, and an empty set always runs onOk directly.
    */
   public static void checkRemotePrefix(String newName, Set remoteNames, ShellScope parent, Runnable onOk) {
      for (String remoteName : (Set<String>) remoteNames) {
         String namePrefix = remoteName.toLowerCase(Locale.ROOT) + "/";
         if (newName.startsWith(namePrefix)) {
            OptionDialog dialog = new OptionDialog(
               "sgBranchAddCheckoutRemotePrefix",
               BranchDialogTexts.addBranchTitle(),
               "The branch should not start with the name of a remote.",
               "Branches starting with the name of a remote usually are remote branches, but here you only can create local branches.\n\nIf in doubt, click 'Cancel' and remove the leading '" + remoteName + "/'.",
               "Continue, I Know What I'm Doing",
               true,
               parent);
            // From here onOk runs only if the dialog invokes the handler; otherwise nothing more
            // happens.
            dialog.show(new RemotePrefixContinueTask(onOk));
            return;
         }
      }

      onOk.run();
   }

   /**
    * Every reference argument except startCommit is null-checked after the superclass call;
    * startCommit only picks the title through AddBranchMessages.addBranchTitle.
    */
   public AddBranchDialog(@NotNull BranchAccess branchModel, @Nullable Sha1Digest startCommit, @NotNull String initialName, @NotNull Set remoteNames, boolean switchToBranch, @NotNull BranchAddChecker checker, @NotNull Preferences config, @NotNull ShellScope parent) {
      super(268437616, "sgBranchAddCheckout", AddBranchMessages.addBranchTitle(startCommit), AddBranchMessages.branchNameHint(), Icons.getBranchImage(), parent);
      if (branchModel == null) {
         throwNullArgument(0);
      }

      if (initialName == null) {
         throwNullArgument(1);
      }

      if (remoteNames == null) {
         throwNullArgument(2);
      }

      if (checker == null) {
         throwNullArgument(3);
      }

      if (config == null) {
         throwNullArgument(4);
      }

      if (parent == null) {
         throwNullArgument(5);
      }

      this.switchToBranch = switchToBranch;
      this.updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
      this.branchModel = branchModel;
      this.config = config;
      this.initialName = initialName;
      this.remoteNames = remoteNames;
      this.checker = checker;
      this.checkoutAction = new AddBranchCheckoutAction(this, AddBranchMessages.addBranchCheckoutLabel(), switchToBranch);
      this.setTitle(BranchDialogTexts.addBranchTitle());
   }

   /**
    * Only the name field is validated, and any other editor passes. A null value fails with the
    * "required" message. Otherwise the three checks run in order, so if one throws, the later ones
    * never run.
    */
   @Override
   public void checkEditor(@NotNull Editor editor) throws ValidationException {
      if (editor == null) {
         throwNullArgument(6);
      }

      if (editor == this.nameField) {
         String newName = this.nameField.getValue();
         if (newName == null) {
            throw new ValidationException(AddBranchMessages.branchNameRequired());
         } else {
            this.branchModel.checkValidBranchName(newName);
            this.branchModel.checkNotCurrentBranch(newName);
            this.checker.validateNewName(newName, this.branchModel);
         }
      }
   }

   /**
    * Builds the panel holding the name field, seeded with the existing branch names and
    * initialName.
    */
   @NotNull
   @Override
   protected Control createMainControl(@NotNull Composite parent) {
      if (parent == null) {
         throwNullArgument(7);
      }

      Composite panel = WidgetFactory.createPanel(parent);
      this.nameField = new EditableComboField(AddBranchMessages.branchLabel(), panel);
      this.nameField.setHistory(this.branchModel.getBranches(), this.initialName);
      // Puts the caret at the end of a non-empty initial name so typing continues it; for
      // "feature/" the range is 8..8. An empty name skips this.
      if (this.initialName.length() > 0) {
         this.nameField.setSelectionRange(this.initialName.length(), this.initialName.length());
      }

      // sanitize text as it is typed into the name field
      this.nameField.getCombo().addListener(25, event -> event.text = BranchNameFilter.sanitize(event.text));
      // Registering with this as the checker is what makes checkEditor run for the field.
      this.getEditorRegistrar().registerCheckingEditor(this.nameField, this);
      this.nameField.attachTo(this.uiTracker);
      LayoutBuilder2.centered(panel).addFilled(this.nameField);
      if (panel == null) {
         throwNullArgument(8);
      }

      return panel;
   }

   /**
    * Adds Add & Checkout, Add and Cancel in that order, after relabelling the inherited affirm
    * action to "Add Branch".
    */
   @Override
   protected void populate(@NotNull ButtonPanel buttonPane) {
      if (buttonPane == null) {
         throwNullArgument(9);
      }

      Action addAction = this.getAffirmAction();
      addAction.setText(AddBranchMessages.addBranchLabel());
      Button checkoutButton = buttonPane.addButton(this.checkoutAction, ButtonKind.AFFIRMATION);
      Button addButton = buttonPane.addButton(addAction, ButtonKind.AFFIRMATION);
      buttonPane.addButton(this.getCancelAction(), ButtonKind.CANCEL);
      // Checkout is the default button only if it is offered and the saved preference (true when
      // unset) agrees; otherwise Add is the default.
      this.setDefaultButton(this.switchToBranch && PreferenceUtils.getBoolean("git.addBranch.switch", true, this.config) ? checkoutButton : addButton);
      // Both affirm buttons go to uiTracker, as the name field did.
      this.uiTracker.add(checkoutButton);
      this.uiTracker.add(addButton);
   }

   /**
    * Keeps the checkout action enabled in step with the superclass's buttons.
    */
   @Override
   protected void updateButtons(boolean enabled) {
      super.updateButtons(enabled);
      this.checkoutAction.setEnabled(enabled);
   }

   /**
    * Sends the plain Add through validateAndAdd with checkout false; the superclass behaviour is
    * only reached later, from addBranch.
    */
   @Override
   protected void hasChildShells() {
      this.validateAndAdd(false);
   }

   /**
    * The preference is written only when answer is 2 and switchToBranch is set, so the next
    * dialog's default button follows the last choice. Other answers leave the preference alone.
    */
   @Override
   protected void disposeShell(int answer) {
      super.disposeShell(answer);
      if (answer == 2 && this.switchToBranch) {
         this.config.putBoolean("git.addBranch.switch", this.checkout);
      }
   }

   public BranchAddResult getResult() {
      return this.result;
   }

   public boolean isCheckout() {
      return this.checkout;
   }

   /**
    * Records the checkout flag before validating, so isCheckout reflects it even if the flow stops
    * at a prompt. A null name does nothing.
    */
   void validateAndAdd(boolean checkout) {
      this.checkout = checkout;
      String newName = this.nameField.getValue();
      if (newName != null) {
         checkRemotePrefix(newName, this.remoteNames, this.getShellScope(), () -> {
            this.addBranch(newName);
         });
      }
   }

   /**
    * Lets the checker decide about overwriting, then continues with the superclass hasChildShells.
    * Calling super avoids re-entering the override and looping back into validateAndAdd. If the
    * checker never calls back, result stays unchanged.
    */
   private void addBranch(@NotNull String newName) {
      if (newName == null) {
         throwNullArgument(10);
      }

      this.checker.prepareBranchAdd(CommitRef3.branchRef(newName), this.branchModel, this.getShellScope(), result -> {
         this.result = result;
         super.hasChildShells();
      });
   }

   /**
    * Builds the null-check message and throws. Index 8 stands for the null return of
    * createMainControl: it uses a message without an argument and throws IllegalStateException.
    * Every other index throws IllegalArgumentException with a parameter number in the message.
    */
   private static void throwNullArgument(int argIndex) {
      String exMsg;
      switch (argIndex) {
         case 8:
            exMsg = "@NotNull method must not return null";
            break;
         default:
            exMsg = "Argument %s for @NotNull parameter must not be null";
      }

      // The array is empty for index 8 because that message has no placeholder.
      Object[] args = new Object[argIndex == 8 ? 0 : 1];
      fillArgs:
      switch (argIndex) {
         case 8:
            break;
         default:
            args[0] = "0";
            switch (argIndex) {
               case 1:
                  args[0] = "2";
                  break fillArgs;
               case 2:
                  args[0] = "3";
                  break fillArgs;
               case 3:
                  args[0] = "5";
                  break fillArgs;
               case 4:
                  args[0] = "6";
                  break fillArgs;
               case 5:
                  args[0] = "7";
            }
      }

      String msg = String.format(exMsg, args);
      switch (argIndex) {
         case 8:
            throw new IllegalStateException(msg);
         default:
            throw new IllegalArgumentException(msg);
      }
   }
}
