/*
 * Dialog for checking out a remote branch or a commit in one of three ways: switching to an
 * existing local branch (the given tracking branch, or one picked from a list), creating a new
 * local branch under an entered name, or staying read-only. The factories derive CheckoutOptions
 * from the repository, createMainControl builds the radios and picks a default, checkEditor
 * validates and warns while the user edits, and hasChildShells records the choice in fields that
 * the getters expose afterwards. When the new name already exists, an overwrite question defers
 * the inherited step to CheckoutOverwriteConfirmAction.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CheckoutBranchDialog extends ConfigurableDialog implements EditorChecker {
   @Nullable
   private final CommitRef3 remoteBranch;
   @Nullable
   private final TrackingInfo trackingBranch;
   /**
    * Branches offered by LocalBranchChooser; the two remote-branch factories pass an empty list,
    * so only the commit-list factory can produce a chooser.
    */
   private final List commitList;
   /**
    * Read-only flag, preset branch name and branch-name filter, built once by createOptions.
    */
   private final CheckoutOptions options;
   /**
    * Null unless a tracking branch or a non-empty commit list is given; every use checks for null.
    */
   private RadioField localBranchCheckout;
   private ChoiceField localBranchChooser;
   private RadioField createLocalBranch;
   private EditableComboField branchNameField;
   private RadioField readOnlyCheckbox;
   /**
    * Created only for a remote branch without a tracking branch; stays null otherwise.
    */
   private CheckBoxField trackRemoteCheckbox;
   @Nullable
   private CommitRef3 checkoutTarget;
   /**
    * Package-visible so CheckoutOverwriteConfirmAction can set it to true; hasChildShells resets
    * it to false on each run.
    */
   boolean overwriteConfirmed;
   private boolean trackingRemote;
   @Nullable
   private String targetBranchName;
   private boolean behind;

   @NotNull
   public static CheckoutBranchDialog create(
      @NotNull CommitRef3 remoteBranch, @Nullable TrackingInfo trackingBranch, @NotNull RepositoryInfo repository, @NotNull ShellScope scope
   ) {
      if (remoteBranch == null) {
         throwNotNullViolation(0);
      }

      if (repository == null) {
         throwNotNullViolation(1);
      }

      if (scope == null) {
         throwNotNullViolation(2);
      }

      CheckoutOptions options = createOptions(repository);
      // trackingBranch may be null here; with one, createMainControl offers checking out that
      // branch directly.
      return new CheckoutBranchDialog(remoteBranch, trackingBranch, List.of(), options, scope);
   }

   @NotNull
   public static CheckoutBranchDialog create(
      @NotNull CommitRef3 remoteBranch, @NotNull RepositoryInfo repository, @NotNull ShellScope scope
   ) {
      if (remoteBranch == null) {
         throwNotNullViolation(3);
      }

      if (repository == null) {
         throwNotNullViolation(4);
      }

      if (scope == null) {
         throwNotNullViolation(5);
      }

      CheckoutOptions options = createOptions(repository);
      return new CheckoutBranchDialog(remoteBranch, null, List.of(), options, scope);
   }

   @NotNull
   public static CheckoutBranchDialog create(
      @NotNull List commitList, @NotNull RepositoryInfo repository, @NotNull ShellScope scope
   ) {
      if (commitList == null) {
         throwNotNullViolation(6);
      }

      if (repository == null) {
         throwNotNullViolation(7);
      }

      if (scope == null) {
         throwNotNullViolation(8);
      }

      CheckoutOptions options = createOptions(repository);
      // No remote branch: the dialog is titled for checking out a commit and gets no tracking
      // checkbox.
      return new CheckoutBranchDialog(null, null, commitList, options, scope);
   }

   private CheckoutBranchDialog(
      @Nullable CommitRef3 remoteBranch,
      @Nullable TrackingInfo trackingBranch,
      @NotNull List commitList,
      @NotNull CheckoutOptions options,
      @NotNull ShellScope scope
   ) {
      if (commitList == null) {
         throwNotNullViolation(9);
      }

      if (options == null) {
         throwNotNullViolation(10);
      }

      if (scope == null) {
         throwNotNullViolation(11);
      }

      // The description mentions the tracking branch only when both a remote and a tracking branch
      // are given.
      super(
         268437616,
         "sgCheckoutTarget",
         remoteBranch != null ? "Check out remote branch" : "Check out commit",
         remoteBranch == null || trackingBranch == null
            ? "Create and checkout a new local branch for the selected commit"
            : "Checkout the local tracking branch or create and checkout a new local branch for the selected commit",
         com.miratra.norterex.Icons.getCheckoutImage(),
         scope
      );
      this.commitList = commitList;
      this.options = options;
      this.remoteBranch = remoteBranch;
      this.trackingBranch = trackingBranch;
      this.updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
      this.setTitle(BranchDialogTexts.checkOutLabel());
      this.getLogger().setText("Checkout");
      this.isRegistryValid();
   }

   @NotNull
   @Override
   protected Control createMainControl(@NotNull Composite parent) {
      if (parent == null) {
         throwNotNullViolation(12);
      }

      Composite panel = WidgetFactory.createPanel(parent);
      ButtonGroup group = new ButtonGroup();
      // A tracking branch takes precedence; the chooser is built only without one and with at
      // least one commit in the list.
      if (this.trackingBranch != null) {
         this.localBranchCheckout = new RadioField(this.trackingBranch.label, group, panel);
      } else if (this.commitList.size() > 0) {
         this.localBranchCheckout = new RadioField(LabelFactory.withColon("Checkout local branch"), group, panel);
         this.localBranchChooser = new LocalBranchChooser(this, null, panel, false);
         this.localBranchChooser.setItems(this.commitList);
         // The chooser's model is enabled through the local-checkout radio.
         EnablementBinding.bindSource(this.localBranchCheckout, new Enablable[]{EnablementBinding.createEnabler(this.localBranchChooser.getModel())});
      }

      this.createLocalBranch = new RadioField(LabelFactory.withColon("Create local branch"), group, panel);
      this.branchNameField = new EditableComboField(null, panel);
      this.branchNameField.setVisibleItemCount(25);
      String branchName;
      // Suggested name: from the remote branch when no tracking branch exists (with tracking
      // checked by default), else the configured preset, else a suggestion based on the name
      // "branch".
      if (this.remoteBranch != null && this.trackingBranch == null) {
         this.trackRemoteCheckbox = new CheckBoxField("Track remote branch", panel);
         this.trackRemoteCheckbox.setChecked(true);
         branchName = this.options.branchFilter.suggestBranchName(this.remoteBranch);
      } else if (this.options.presetBranchName != null) {
         branchName = this.options.presetBranchName;
      } else {
         branchName = this.options.branchFilter.suggestBranchName(CommitRef3.fromName("branch"));
      }

      this.branchNameField.setHistory(this.options.branchFilter.getBranches(), branchName);
      // The listener replaces each event's text with its BranchNameFilter.sanitize result.
      this.branchNameField.getCombo().addListener(25, event -> event.text = BranchNameFilter.sanitize(event.text));
      this.branchNameField.finishSetup();
      this.readOnlyCheckbox = new RadioField("Don't create local branch (just work read-only)", group, panel);
      // Default radio: read-only when a bisect is in progress, else the existing local branch if
      // offered and not diverged from its remote, else creating one; e.g. a diverged tracking
      // branch preselects Create local branch.
      if (this.options.readOnly) {
         this.readOnlyCheckbox.notifyGroup();
      } else if (this.localBranchCheckout != null && (this.trackingBranch == null || this.trackingBranch.status != SyncStatus.diverged)) {
         this.localBranchCheckout.notifyGroup();
      } else {
         this.createLocalBranch.notifyGroup();
      }

      // The name field and, if present, the tracking checkbox follow the enablement of the create
      // radio.
      ArrayList enablers = new ArrayList();
      enablers.add(EnablementBinding.createEnabler(this.branchNameField));
      if (this.trackRemoteCheckbox != null) {
         enablers.add(EnablementBinding.createEnabler(this.trackRemoteCheckbox));
      }

      EnablementBinding.bindSource(this.createLocalBranch, (Enablable[])enablers.toArray(new Enablable[0]));
      // Registration makes checkEditor run for each radio and for the name field.
      this.registerEditors(this.getEditorRegistrar());
      if (this.localBranchCheckout != null) {
         this.localBranchCheckout.addTo(this.uiTracker);
      }

      this.createLocalBranch.addTo(this.uiTracker);
      this.readOnlyCheckbox.addTo(this.uiTracker);
      if (this.trackRemoteCheckbox != null) {
         this.trackRemoteCheckbox.attachTo(this.uiTracker);
      }

      // Layout: optional local-checkout row (with the chooser if any), create row with the name
      // combo, optional tracking row, read-only row.
      ControlRow row = ControlRow.create(panel);
      if (this.localBranchCheckout != null) {
         if (this.localBranchChooser != null) {
            row.addItemWithControl(this.localBranchCheckout, this.localBranchChooser.getControl());
         } else {
            row.addItem(this.localBranchCheckout);
         }

         row.newRow();
      }

      row.addItemWithControl(this.createLocalBranch, this.branchNameField.getCombo());
      if (this.trackRemoteCheckbox != null) {
         row.newRow();
         row.addRowWrapped(this.trackRemoteCheckbox);
      }

      row.newRow();
      row.addItem(this.readOnlyCheckbox);
      if (panel == null) {
         throwNotNullViolation(13);
      }

      return panel;
   }

   @Override
   public void checkEditor(@NotNull Editor editor) throws ValidationException {
      if (editor == null) {
         throwNotNullViolation(14);
      }

      // A null value from the field is rejected here; a non-null name is passed to the branch
      // filter's checkValidBranchName.
      if (editor == this.branchNameField) {
         String name = this.branchNameField.getValueOrNull();
         if (name == null) {
            throw new ValidationException("Enter the name for the local branch.");
         }

         this.options.branchFilter.checkValidBranchName(name);
      } else if (editor == this.localBranchCheckout || editor == this.createLocalBranch || editor == this.readOnlyCheckbox) {
         // Radio changes recompute a single warning, with read-only taking priority; any other
         // tracking status, or a chooser, gives none, and null clears a previous message.
         String message = null;
         if (this.readOnlyCheckbox.isChecked()) {
            message = "Be careful when checking out a commit instead of a local branch: commits on top of a commit can get lost easily.";
         } else if (this.localBranchChooser == null && this.localBranchCheckout != null && this.localBranchCheckout.isChecked() && this.trackingBranch != null) {
            if (this.trackingBranch.status == SyncStatus.diverged) {
               message = "Local and remote branch are diverged. The checkout will end up at a different commit.";
            } else if (this.trackingBranch.status == SyncStatus.ahead) {
               message = "Local branch is ahead of remote branch. The checkout will end up at a more recent commit.";
            }
         }

         this.setErrorMessage(message);
      }
   }

   @Override
   protected void setInitialFocus() {
      // The name field gets focus only while the create radio is enabled.
      if (this.createLocalBranch.isEnabled()) {
         this.branchNameField.focus();
      }
   }

   @Override
   protected void hasChildShells() {
      // checkoutTarget starts null on each run, so a new-branch checkout without tracking leaves
      // it null.
      this.checkoutTarget = null;
      // A typed name is used only while Create local branch is checked; otherwise no new branch is
      // named.
      this.targetBranchName = this.createLocalBranch.isChecked() ? this.branchNameField.getValueOrNull() : null;
      if (this.trackRemoteCheckbox != null) {
         // Tracking needs the checkbox both enabled and checked; only then is the remote branch
         // the checkout target.
         this.trackingRemote = this.trackRemoteCheckbox.isEnabled() && this.trackRemoteCheckbox.isChecked();
         if (this.trackingRemote) {
            this.checkoutTarget = this.remoteBranch;
         }
      }

      this.overwriteConfirmed = false;
      // The existing-branch paths overwrite any target set above and return before the overwrite
      // check, since no branch is created.
      if (this.localBranchCheckout != null && this.localBranchCheckout.isChecked()) {
         if (this.trackingBranch != null) {
            this.checkoutTarget = this.trackingBranch.branch;
            // behind is true only for a tracking branch that is behind; a chooser selection always
            // sets it false.
            this.behind = this.trackingBranch.status == SyncStatus.behind;
            super.hasChildShells();
            return;
         }

         if (this.localBranchChooser != null) {
            // The chooser holds the CommitRef3 items from commitList, so the cast matches them.
            this.checkoutTarget = (CommitRef3)this.localBranchChooser.getSelectedItem();
            this.behind = false;
            super.hasChildShells();
            return;
         }
      }

      // With no new branch name nothing can be overwritten, so the inherited step runs at once.
      if (this.targetBranchName == null) {
         super.hasChildShells();
      } else {
         try {
            // A ValidationException here leads to the overwrite question. The inherited step then
            // runs only if the user confirms, via CheckoutOverwriteConfirmAction.
            this.options.branchFilter.checkLocalBranchNotExisting(this.targetBranchName);
            super.hasChildShells();
         } catch (ValidationException ex) {
            new OptionDialog(
                  "sgCheckoutTargetAlreadyExistsOverwrite",
                  BranchDialogTexts.checkOutLabel(),
                  AddBranchMessages.overwriteQuestion(this.targetBranchName),
                  AddBranchMessages.differentNameHint(),
                  AddBranchMessages.overwriteLabel(),
                  true,
                  this.getShellScope()
               )
               .setCallback(new CheckoutOverwriteConfirmAction(this));
         }
      }
   }

   // Runs the inherited checkout step without repeating the overwrite check.
   void continueCheckout() {
      super.hasChildShells();
   }

   @Nullable
   public CommitRef3 getCheckoutTarget() {
      return this.checkoutTarget;
   }

   @Nullable
   public CommitRef3 getTargetRef() {
      // A ref for the new branch name, or null when no branch is being created.
      return this.targetBranchName != null ? CommitRef3.branchRef(this.targetBranchName) : null;
   }

   public boolean isBehind() {
      return this.behind;
   }

   public boolean isOverwriteConfirmed() {
      return this.overwriteConfirmed;
   }

   public boolean isTrackingRemote() {
      return this.trackingRemote;
   }

   private void registerEditors(CheckerRegistry registry) {
      if (this.localBranchCheckout != null) {
         registry.registerCheckingEditor(this.localBranchCheckout, this);
      }

      registry.registerCheckingEditor(this.createLocalBranch, this);
      registry.registerCheckingEditor(this.readOnlyCheckbox, this);
      registry.registerCheckingEditor(this.branchNameField, this);
   }

   @NotNull
   private static CheckoutOptions createOptions(@NotNull RepositoryInfo repository) {
      if (repository == null) {
         throwNotNullViolation(15);
      }

      GitConfig config = Assertions.requireNotNull(repository.getTagInfo());
      // A bisect in progress makes read-only the default choice.
      boolean readOnly = repository.getBisectState() != null;
      // An empty configured value is treated as no preset name.
      String presetBranchName = StringUtils.emptyToNull(config.getValue(ConfigKey.NORTEREX_PREFIX_ADD_BRANCH));
      BranchNameFilter filter = BranchNameFilter.fromRepository(repository);
      return new CheckoutOptions(readOnly, presetBranchName, filter);
   }

   /**
    * Index 13 is the createMainControl return check and throws IllegalStateException without
    * arguments; the others report the parameter position, e.g. index 10 (options in the
    * constructor) gives "Argument 3".
    */
   private static void throwNotNullViolation(int index) {
      String format;
      switch (index) {
         case 13:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch (index) {
         case 13:
            argCount = 0;
            break;
         default:
            argCount = 1;
      }

      Object[] args = new Object[argCount];
      switch (index) {
         case 1:
         case 5:
         case 8:
         case 9:
            args[0] = "2";
            break;
         case 2:
         case 10:
            args[0] = "3";
            break;
         case 4:
         case 7:
            args[0] = "1";
            break;
         case 11:
            args[0] = "4";
            break;
         case 13:
            break;
         default:
            args[0] = "0";
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch (index) {
         case 13:
            exception = new IllegalStateException(message);
            break;
         default:
            exception = new IllegalArgumentException(message);
      }

      throw exception;
   }
}
