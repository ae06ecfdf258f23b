/*
 * Dialog that collects a tag name, an optional message and an optional signing choice, validates
 * the name and asks before overwriting an existing tag. Both affirm buttons start disabled and are
 * switched together through updateButtons; Add Tag runs onOk, which calls
 * confirmTagCreation(false). confirmTagCreation copies the field values into the result fields
 * before closing, so the getters hold them only after it has run. When the tag exists, closing is
 * left to OverwriteConfirmAction, which sets overwriteConfirmed and closes through superDoAffirm.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddTagDialog extends BaseDialog2 implements EditorChecker {
   private final PathAction tagStore;
   /**
    * Package-visible so TagNameCompleter searches the same list shown as the combo history.
    */
   final List tagNames;
   /**
    * Non-null only when AddTagAction stored a warning; shown as the tooltip of the info icon and
    * also handed to AddTagAndPushAction.
    */
   private final String pushWarning;
   private final boolean signAllowed;
   private final Action addAndPushButton;
   private EditableComboField tagNameField;
   private MultiLineTextField messageField;
   private CheckBoxField signCheckbox;
   private String tagName;
   private String tagMessage;
   /**
    * Set only by OverwriteConfirmAction; AddTagDispatcher passes it as the command's
    * overwriteExisting flag.
    */
   boolean overwriteConfirmed;
   /**
    * Holds the argument of the last confirmTagCreation call; the dispatcher passes the push remote
    * only when it is true, and onOk passes false.
    */
   private boolean overwrite;
   private boolean signed;

   public AddTagDialog(@Nullable Sha1Digest commitId, @NotNull PathAction tagStore, @NotNull List tagNames, @Nullable String pushWarning, boolean signAllowed, @NotNull WindowPlacementProvider placer, @NotNull ShellScope conflictHandler) {
      super(268437616, "sgTagAdd", describeTarget(commitId), "Enter the name of the tag to create. If entering a message, an annotated tag is created.", com.miratra.norterex.Icons.getTagImage(), conflictHandler);
      if (tagStore == null) {
         nullArgument(0);
      }

      if (tagNames == null) {
         nullArgument(1);
      }

      if (placer == null) {
         nullArgument(2);
      }

      if (conflictHandler == null) {
         nullArgument(3);
      }

      this.tagStore = tagStore;
      this.tagNames = tagNames;
      this.pushWarning = pushWarning;
      this.signAllowed = signAllowed;
      this.setTitle(BranchDialogTexts.addTagTitle());
      this.getAffirmAction().setText("Add Tag");
      // Both affirm actions start disabled; updateButtons keeps them in step afterwards.
      this.getAffirmAction().setEnabled(false);
      this.addAndPushButton = new AddTagAndPushAction(this, pushWarning);
      this.addAndPushButton.setText("Add Tag & Push");
      this.addAndPushButton.setEnabled(false);
      this.setPlacer("git.tag", 400, 300, placer);
   }

   @Override
   @NotNull
   protected Control createMainControl(@NotNull Composite parent) {
      if (parent == null) {
         nullArgument(4);
      }

      Composite panel = WidgetFactory.createPanel(parent);
      this.tagNameField = new EditableComboField("Tag", panel);
      this.tagNameField.setHistory(this.tagNames, "");
      TagNameCompleter tagNameCompleter = new TagNameCompleter(this);
      tagNameCompleter.attachToCombo(this.tagNameField.getCombo());
      // Text entering the combo is passed through BranchNameFilter.sanitize, except while the
      // completion popup is shown, so a chosen completion goes in unchanged.
      this.tagNameField.getCombo().addListener(25, (event) -> {
         if (!tagNameCompleter.isPopupShown()) {
            event.text = BranchNameFilter.sanitize(event.text);
         }

      });
      this.messageField = new MultiLineTextField("Annotated Tag Message", true, 150, 50, panel);
      // Editing the message re-evaluates the signing checkbox.
      this.messageField.setChangeHandler((event) -> {
         this.updateSignCheckbox();
      });
      if (this.signAllowed) {
         this.signCheckbox = new CheckBoxField("GPG-sign tag", panel);
      }

      // Called once here so the checkbox starts in the state that matches the message field's
      // initial text.
      this.updateSignCheckbox();
      CheckerRegistry editorRegistrar = this.getEditorRegistrar();
      // Both editors go through checkEditor, but only the tag name field is validated there.
      editorRegistrar.registerCheckingEditor(this.tagNameField, this);
      editorRegistrar.registerCheckingEditor(this.messageField, this);
      this.tagNameField.attachTo(this.uiTracker);
      this.messageField.attachTo(this.uiTracker);
      if (this.signCheckbox != null) {
         this.signCheckbox.attachTo(this.uiTracker);
      }

      GridBuilder layout = GridBuilder.of(panel);
      layout.start();
      layout.threeColumns();
      layout.addRows();
      layout.addControl(this.tagNameField, layout.currentRow(), 0);
      layout.nextLine();
      layout.place(this.messageField.getHeaderControl(), layout.currentRow(), 0, 1, 3, Alignment.CENTER, Alignment.BEGIN);
      layout.addGrowingRow();
      layout.addWidget(this.messageField.getTextWidget(), layout.lastRow(), 0, 1, 3);
      if (this.signCheckbox != null) {
         layout.nextLine();
         layout.addWidget(this.signCheckbox, layout.currentRow(), 0, 1, 3);
      }

      // Guard for the @NotNull return value: nullArgument code 5 throws IllegalStateException, not
      // IllegalArgumentException.
      if (panel == null) {
         nullArgument(5);
      }

      return panel;
   }

   @Override
   public void checkEditor(@NotNull Editor editor) throws ValidationException {
      if (editor == null) {
         nullArgument(6);
      }

      // A null name fails at once; any other name must pass checkValidBranchName, which can throw
      // ValidationException.
      if (editor == this.tagNameField) {
         String tagName = this.tagNameField.getText();
         if (tagName == null) {
            throw new ValidationException();
         }

         this.tagStore.checkValidBranchName(tagName);
      }

   }

   @Override
   protected void updateButtons(boolean enabled) {
      super.updateButtons(enabled);
      this.addAndPushButton.setEnabled(enabled);
   }

   @Override
   protected void populate(@NotNull ButtonPanel buttonBar) {
      if (buttonBar == null) {
         nullArgument(7);
      }

      Label warningLabel = buttonBar.addImageLabel(Icons.getInfoSmall());
      // The info icon is added in every case but hidden when there is no push warning.
      if (this.pushWarning != null) {
         warningLabel.setToolTipText(this.pushWarning);
      }
      else {
         warningLabel.setVisible(false);
      }

      Button addButton = buttonBar.addButton(this.getAffirmAction(), ButtonKind.AFFIRMATION);
      this.uiTracker.add(addButton);
      Button addAndPushButton = buttonBar.addButton(this.addAndPushButton, ButtonKind.AFFIRMATION);
      this.uiTracker.add(addAndPushButton);
      buttonBar.addControlOfKind(this.getCancelButton(), ButtonKind.CANCEL);
      this.setDefaultButton(addButton);
   }

   @Override
   protected void onOk() {
      this.confirmTagCreation(false);
   }

   public String getTagName() {
      return this.tagName;
   }

   @Nullable
   public String getTagMessage() {
      return this.tagMessage;
   }

   public boolean isOverwriteConfirmed() {
      return this.overwriteConfirmed;
   }

   public boolean isOverwrite() {
      return this.overwrite;
   }

   public boolean isSigned() {
      return this.signed;
   }

   /**
    * Does nothing when signing is not offered. A non-null message enables the checkbox and ticks
    * it only on the change from disabled to enabled, so a box the user unticked stays unticked
    * while typing continues; a null message unticks and disables it.
    */
   private void updateSignCheckbox() {
      if (this.signCheckbox != null) {
         if (this.messageField.getText() != null) {
            if (!this.signCheckbox.isEnabled()) {
               this.signCheckbox.setChecked(true);
            }

            this.signCheckbox.setEnabled(true);
         }
         else {
            this.signCheckbox.setChecked(false);
            this.signCheckbox.setEnabled(false);
         }
      }

   }

   /**
    * A new tag name closes the dialog at once; an existing one commits the combo edit and opens
    * the overwrite question, and the dialog stays open until OverwriteConfirmAction closes it.
    */
   void confirmTagCreation(boolean allowOverwriteConfirmation) {
      this.overwrite = allowOverwriteConfirmation;
      this.tagName = Assertions.requireNotNull(this.tagNameField.getText());
      this.tagMessage = this.messageField.getText();
      this.signed = this.signCheckbox != null && this.signCheckbox.isChecked();
      // When the tag already exists, the user must confirm before the dialog closes.
      if (!this.tagStore.tagExists(this.tagName)) {
         super.onOk();
      }
      else {
         this.tagNameField.commitEdit();
         OptionDialog confirmDialog = new OptionDialog("sgTagAddOverwrite", BranchDialogTexts.addTagTitle(), "The tag '" + this.tagName + "' already exists. Do you want to overwrite it?", "Click '" + UiStrings.cancelLabel() + "' to choose a different tag name.", "Overwrite", true, this.getConflictHandler());
         confirmDialog.show(new OverwriteConfirmAction(this));
      }

   }

   private static String describeTarget(@Nullable Sha1Digest commitId) {
      return commitId != null ? "Add tag to selected commit" : "Add tag to current branch (HEAD)";
   }

   /**
    * Lets OverwriteConfirmAction close the dialog without re-running the existence check in
    * onOk.
    */
   void superDoAffirm() {
      super.onOk();
   }

   /**
    * Codes 0 to 3 name constructor parameters by position, e.g. code 2 (placer) gives Argument 5;
    * codes 4, 6 and 7 give Argument 0; code 5 reports a null return with no arguments.
    */
   private static void nullArgument(int n) {
      String format;
      switch(n) {
         case 5:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      int size;
      switch(n) {
         case 5:
            size = 0;
            break;
         default:
            size = 1;
      }

      Object[] args = new Object[size];
      switch(n) {
         case 1:
            args[0] = "2";
            break;
         case 2:
            args[0] = "5";
            break;
         case 3:
            args[0] = "6";
            break;
         case 4:
         case 6:
         case 7:
            args[0] = "0";
            break;
         case 5:
            break;
         default:
            args[0] = "1";
      }

      String msg = String.format(format, args);
      RuntimeException exception;
      switch(n) {
         case 5:
            exception = new IllegalStateException(msg);
            break;
         default:
            exception = new IllegalArgumentException(msg);
      }

      throw exception;
   }
}
