/*
 * Dialog that, for one commit, either checks out a local branch already at that commit or creates
 * a new branch with a typed name. When the commit has branches, two radio options share one group,
 * and each enables its own field. Otherwise only the name field is shown and the radio fields stay
 * null. The dialog registers itself as checker for the name field and, if present, the
 * local-branch radio, so checkEditor runs as they change. On confirmation, hasChildShells stores
 * the chosen branch and whether it already existed, and callers read both through the two getters
 * afterwards.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class AddBranchAtCommitDialog extends ConfigurableDialog
  implements EditorChecker
{
  private final BranchAccess targetHolder;
  private final String prefix;
  private final Set existingBranches;
  private final List commitBranches;
  private RadioField localBranchButton;
  private ChoiceField branchCombo;
  private RadioField createButton;
  private EditableComboField nameField;
  private CommitRef3 createdBranch;
  private boolean existingBranchChosen;

  /**
   * Creates a new AddBranchAtCommitDialog.
   *
   * @param sha1            the sha1 to add a branch at
   * @param commitBranches  the branches at the given sha1
   * @param holder          the repo
   * @param prefix          the default prefix for new branch names
   * @param existingBranches all branches in the repository
   * @param parent          the parent window
   */
  public AddBranchAtCommitDialog(@NotNull Sha1Digest sha1, @NotNull List commitBranches,
      @NotNull BranchAccess holder, @NotNull String prefix, @NotNull Set existingBranches,
      @NotNull ShellScope parent)
  {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "stdCheckoutCommit",
        "Add branch at commit " + ObjectIds.toShortString(sha1),
        "Enter the name of the local branch to create. It will be checked out.",
        com.miratra.norterex.Icons.getCheckoutImage(), parent);

    this.commitBranches = commitBranches;
    updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
    targetHolder = holder;
    this.prefix = prefix;
    this.existingBranches = existingBranches;

    setTitle(BranchDialogTexts.checkOutLabel());
  }

  @Override
  public void checkEditor(@NotNull Editor changedField) throws ValidationException
  {
    // Since && binds tighter than ||, validation runs when the name field changed, or when the
    // create radio changed and is checked; a change of the local-branch radio alone passes without
    // checks. The four repository checks run in order, and the first failure ends validation.
    if (changedField == nameField || changedField == createButton && createButton.isChecked())
    {
      final String name = nameField.getValue();
      if (name == null)
      {
        throw new ValidationException(AddBranchMessages.branchNameRequired());
      }

      targetHolder.checkValidBranchName(name);
      targetHolder.checkNotCurrentBranch(name);
      targetHolder.checkLocalBranchNotExisting(name);
      targetHolder.checkRemoteBranchNotExisting(name);
    }
  }

  @Override
  protected @NotNull Control createMainControl(@NotNull Composite parent)
  {
    Composite control = WidgetFactory.createPanel(parent);

    // With at least one branch at the commit, the user chooses between checking one out and
    // creating one; the else branch leaves localBranchButton, branchCombo and createButton null,
    // and later code tests for that.
    if (commitBranches.size() > 0)
    {
      ButtonGroup group = new ButtonGroup();

      localBranchButton = new RadioField(LabelFactory.withColon("Checkout local branch"), group, control);
      branchCombo = new BranchNameCombo(this, null, control, false);
      branchCombo.setItems(commitBranches);
      EnablementBinding.bindSource(localBranchButton, EnablementBinding.createEnabler(branchCombo.getModel()));

      createButton = new RadioField(LabelFactory.withColon("Create local branch"), group, control);
      nameField = new EditableComboField(null, control);
      EnablementBinding.bindSource(createButton, EnablementBinding.createEnabler(nameField));

      localBranchButton.bind(uiTracker);
      createButton.bind(uiTracker);

      ControlRow row = ControlRow.create(control);
      row.add(localBranchButton, branchCombo.getControl());
      row.addSpacer();
      row.add(createButton, nameField.getControl());
    }
    else
    {
      nameField = new EditableComboField(AddBranchMessages.branchLabel(), control);

      nameField.bind(uiTracker);

      LayoutBuilder2.centered(control).addFilled(nameField);
      getLogger().setText(AddBranchMessages.addBranchCheckoutLabel());
    }

    nameField.setHistory(targetHolder.getBranches(), prefix);

    // An empty selection at the prefix length puts the caret just after the prefix; for example, a
    // 4-character prefix gives the range (4, 4). An empty prefix skips this step.
    if (prefix.length() > 0)
    {
      nameField.setSelectionRange(prefix.length(), prefix.length());
    }

    // Every inserted text, typed or pasted, is replaced by its sanitized form before the combo
    // accepts it.
    nameField.getCombo().addListener(SWT.Verify, (event) -> event.text = BranchNameFilter.sanitize(event.text));

    CheckerRegistry registrar = getEditorRegistrar();
    if (localBranchButton != null)
    {
      registrar.registerCheckingEditor(localBranchButton, this);
    }
    registrar.registerCheckingEditor(nameField, this);

    return control;
  }

  @Override
  protected void populate(@NotNull ButtonPanel panel)
  {
    super.populate(panel);

    if (prefix.isEmpty())
    {
      panel.addImageLabel(Icons.getInfoSmall())
        .setToolTipText("You can configure a default prefix using Git config option 'norterex.gui.prefixAddTempBranch'.");
    }
  }

  @Override
  protected void hasChildShells()
  {
    if (localBranchButton != null && localBranchButton.isChecked())
    {
      createdBranch = (CommitRef3) branchCombo.getSelectedItem();
      existingBranchChosen = true;
      super.hasChildShells();
      return;
    }

    final String name = nameField.getValue();
    // A null name ends confirmation here, leaving createdBranch and existingBranchChosen as they
    // were.
    if (name == null)
    {
      return;
    }

    existingBranchChosen = false;
    // The new branch is recorded, and the base handling continues, only inside the callback that
    // follows the remote-prefix check of the name against all repository branches.
    AddBranchDialog.checkRemotePrefix(name, existingBranches, getParentSource(), () -> {
      createdBranch = CommitRef3.branchRef(name);
      super.hasChildShells();
    });
  }

  public CommitRef3 getCreatedBranch()
  {
    return createdBranch;
  }

  public boolean isExistingBranchChosen()
  {
    return existingBranchChosen;
  }
}
