/*
 * Builds and validates the wizard page for adding a subtree: a path, a remote branch, a remote
 * name, a squash option and an optional local branch. createControl must run first to create the
 * widgets. setRemote then fills them from a repository URL, and createOperation reads them into a
 * SubtreeAddOperation. Each editor except the squash box is registered with the page's checker
 * registry, so checkEditor validates it when it changes. The initialized flag lets branch or
 * remote changes keep proposing a local branch name until the user edits that name.
 */
package norterex;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubtreeAddPanel extends WizardPage implements EditorChecker {
   private final TaskContext taskContext;
   @NotNull
   private final RemoteNameChooser remoteNameChooser;
   private final BranchAccess branchAccess;
   @NotNull
   private final Preferences preferences;
   /**
    * Set only by setRemote and passed on unchanged by createOperation, so it stays null until
    * setRemote runs.
    */
   private ResourceUri url;
   /**
    * True while the local branch name is still the automatic proposal; setRemote sets it, and any
    * change to the branch name field clears it.
    */
   private boolean initialized;
   private TextField pathEditor;
   private RemoteBranchCombo branchCombo;
   private LabelledField remoteCombo;
   private CheckBoxField squashCheck;
   private CheckBoxField localBranchCheck;
   private EditableComboField branchName;

   public SubtreeAddPanel(@NotNull TaskContext taskContext, @NotNull RemoteNameChooser remoteNameChooser, @NotNull SubtreeAddDialog owner, @NotNull BranchAccess branchAccess, @NotNull Preferences preferences) {

      super("Path", owner);
      this.taskContext = taskContext;
      this.remoteNameChooser = remoteNameChooser;
      this.branchAccess = branchAccess;
      this.preferences = preferences;
   }

   /**
    * Dispatches on which editor object changed. The last branch covers both the checkbox and the
    * name field, so toggling either one revalidates the name. The name is checked only while the
    * box is ticked, so any name is accepted when no local branch is wanted. A null value means the
    * field is empty and gives the required-name message before the format and existence checks
    * run.
    */
   @Override
   public void checkEditor(@NotNull Editor editor) throws ValidationException {
      if (editor == this.pathEditor) {
         String path = this.pathEditor.getNonNullValue();
         SubmodulePathValidator.validateSubmodulePath(this.taskContext, path);
      } else if (editor == this.branchCombo.getCombo()) {
         if (this.branchCombo.getSelectedRef() == null) {
            throw new ValidationException("Please select a valid branch.");
         }
      } else if (editor == this.remoteCombo) {
         // Called only for its exception; a remote name that fails validation throws
         // ValidationException.
         this.remoteNameChooser.getValidatedName();
      } else {
         if (editor != this.branchName && editor != this.localBranchCheck) {
            throw new BugException();
         }

         if (this.localBranchCheck.isChecked()) {
            String name = this.branchName.getValue();
            if (name == null) {
               throw new ValidationException(AddBranchMessages.branchNameRequired());
            }

            this.branchAccess.checkValidBranchName(name);
            this.branchAccess.checkLocalBranchNotExisting(name);
         }
      }

   }

   @Override
   public String getDescription() {
      return "Provide the path where the subtree should be added relative to the outer repository root directory.";
   }

   @Override
   @NotNull
   public Control createControl(@NotNull Composite parent) {
      Composite composite = WidgetFactory.createPanel(parent);
      ControlRows rows = new ControlRows();
      this.pathEditor = TextField.create(SubtreeLabels.getGroupName(), composite);
      this.branchCombo = new RemoteBranchCombo("Branch", composite, false);
      this.remoteCombo = this.remoteNameChooser.createNameField("Remote", composite, null);
      this.squashCheck = new CheckBoxField("Squash subtree into single commit", composite);
      this.localBranchCheck = new CheckBoxField("Create local branch (for advanced operations)", composite);
      this.branchName = new EditableComboField("Branch", composite);
      this.branchName.setHistory(this.branchAccess.getBranches(), null);
      CheckerRegistry checkerRegistry = this.getCheckerRegistry();
      // The squash box is left unregistered because checkEditor has no branch for it and would
      // throw BugException.
      checkerRegistry.registerCheckingEditor(this.pathEditor, this);
      checkerRegistry.registerCheckingEditor(this.branchCombo.getCombo(), this);
      checkerRegistry.registerCheckingEditor(this.remoteCombo, this);
      checkerRegistry.registerCheckingEditor(this.localBranchCheck, this);
      checkerRegistry.registerCheckingEditor(this.branchName, this);
      MnemonicAssigner mnemonicAssigner = MnemonicAssigner.create();
      this.pathEditor.attachTo(mnemonicAssigner);
      this.branchCombo.setListener(mnemonicAssigner);
      this.remoteCombo.layoutIn(mnemonicAssigner);
      this.squashCheck.attachTo(mnemonicAssigner);
      this.localBranchCheck.attachTo(mnemonicAssigner);
      mnemonicAssigner.assign();
      GridBuilder details = new GridBuilder(composite);
      // an indent, the label column, a gap and the growing field column
      details.addIndentColumn();
      details.addPreferredColumn();
      details.addGapColumn();
      details.addFillColumn();
      details.nextRow();
      details.placeControl(this.branchName, details.currentRow(), 1);
      details.nextRow();
      // The hint spans three columns from column 1. Its base width of 400 is scaled by the
      // composite's DPI factor, so a factor of 2 gives 800.
      details.placeSpanned(ControlFactory.createLabel("Local branches for subtrees will only be useful if you plan to use Subtree-Split and Subtree-Reset operations.", DisplayManager.getDispatcher().getFont(), 400 * WidgetUtils.getDpiFactorOf(composite), composite), details.currentRow(), 3, 1, 1);
      EditorListener enableListener = (editor) -> {
         details.setEnabledRow(this.localBranchCheck.isChecked());
      };
      // The box starts from the stored preference, or false when none is stored. The listener is
      // then called once by hand so the details rows start enabled or disabled to match.
      this.localBranchCheck.setChecked(this.preferences.getBoolean("subtree.add.createLocalBranch", false));
      this.localBranchCheck.addListener3(enableListener);
      enableListener.editorChanged(this.localBranchCheck);
      this.branchCombo.getCombo().addListener3((editor) -> {
         this.updateBranchName();
      });
      this.remoteCombo.addListener3((editor) -> {
         this.updateBranchName();
      });
      // Any change to the name, including one made by updateBranchName, marks it as no longer
      // automatic.
      this.branchName.addListener3((EditorListener) (editor) -> {
         this.initialized = false;
      });
      GridBuilder mainGrid = GridBuilder.forComposite(composite);
      // the label column, a gap and the growing field column
      mainGrid.addColumnFixed(0, rows);
      mainGrid.addGapColumn();
      mainGrid.addFillColumn();
      mainGrid.currentRow();
      mainGrid.placeControl(this.pathEditor, mainGrid.currentRow(), 0);
      mainGrid.nextRow();
      mainGrid.placeControl(this.branchCombo.getCombo(), mainGrid.currentRow(), 0);
      mainGrid.nextRow();
      mainGrid.placeControl(this.remoteCombo, mainGrid.currentRow(), 0);
      mainGrid.nextRow();
      mainGrid.placeSpanned(this.squashCheck, mainGrid.currentRow(), 0, 1, 3);
      mainGrid.nextRow();
      mainGrid.placeSpanned(this.localBranchCheck, mainGrid.currentRow(), 0, 1, 3);
      mainGrid.nextRow();
      mainGrid.placeSpanned(details, mainGrid.currentRow(), 0, 1, 3);
      return composite;
   }

   public void setRemote(@NotNull ResourceUri url, @NotNull Collection<CommitRef3> refs, @Nullable CommitRef3 selectedBranch) {
      this.url = url;
      String name = RepositoryNames.getRepositoryName(url);
      if (name != null) {
         // The repository name from the URL is resolved against the task context's ref name and
         // turned into a relative path for the path field.
         String relPath = PathConverter.toRelativePath(this.taskContext.getRefName().resolveString(name));
         this.pathEditor.setValue(relPath);
         // lastIndexOf returns -1 when the character is absent, so the selection then starts at 0
         // and covers the whole path. When it is found at index 3 of a 10-character path,
         // characters 4 to 10 are selected.
         int pos = relPath.lastIndexOf(47);
         this.pathEditor.setSelectionRange(pos + 1, relPath.length());
      }

      this.remoteNameChooser.onUrlChanged(url);
      this.branchCombo.populate(refs, selectedBranch);
      // The flag is set before updateBranchName so that the new remote and branch replace any name
      // entered earlier.
      this.initialized = true;
      this.updateBranchName();
   }

   /**
    * Requires a selected branch in the combo, otherwise requireNotNull fails. The checkbox state
    * is saved so the next panel opens with the same choice. localBranch is null when the box is
    * unticked or the name field is empty; if the box is ticked with the name origin/main, it is
    * the branch ref origin/main.
    */
   public SubtreeAddOperation createOperation() {
      ChangedEvent localPath = new ChangedEvent(this.taskContext.getLocation(), FsPath.fromPath(this.pathEditor.getText()));
      RefName remoteInfo = new RefName(this.remoteNameChooser.getValidatedNameUnchecked());
      CommitRef3 remoteBranch = Assertions.requireNotNull(this.branchCombo.getSelectedRef());
      boolean squash = this.squashCheck.isChecked();
      boolean createBranch = this.localBranchCheck.isChecked();
      this.preferences.putBoolean("subtree.add.createLocalBranch", createBranch);
      String branch = this.branchName.getValue();
      CommitRef3 localBranch = createBranch && branch != null ? CommitRef3.branchRef(branch) : null;

      return new SubtreeAddOperation(localPath, this.url, remoteInfo, remoteBranch, squash, localBranch);
   }

   /**
    * Proposes remote/branch as the local name, so remote origin with branch main gives
    * origin/main. It does nothing before setRemote or after the user edits the name. It keeps the
    * current name when no branch is selected or the remote name fails validation.
    */
   private void updateBranchName() {
      if (this.initialized) {
         CommitRef3 selectedBranch = this.branchCombo.getSelectedRef();
         if (selectedBranch != null) {
            try {
               String remote = this.remoteNameChooser.getValidatedName();
               String preferredName = remote + "/" + selectedBranch.getDisplayName();
               this.branchName.setValue(preferredName);
            } catch (ValidationException ignored) {
            }

            // setting the value fires the branch name listener, which clears the flag
            this.initialized = true;
         }
      }
   }
}
