/*
 * Dialog that lets the user pick a target remote from a list and optionally force the push or
 * remove stale branches. createMainControl builds the list and the check boxes. Ticking either
 * check box opens a confirmation dialog, which can untick it again. hasChildShells copies the
 * selection and both check box states into fields before calling the superclass. The getters
 * therefore return the values captured at that moment, not the live widget state.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class PushToRemoteAction extends ConfigurableDialog {
  private final List remoteBranches;
  private final boolean showResetOption;
  @NotNull private final OptionStore repository;
  private ChoiceField branchList;
  private CheckBoxField resetCheckBox;
  private CheckBoxField removeCheckBox;
  private RemoteRefs selectedRemote;
  private boolean resetSelected;
  private boolean removeSelected;

  @NotNull
  public static CheckBoxField createResetCheckBox(Composite composite, OptionStore options, ShellScope shellScope) {
    final CheckBoxField checkBox = new CheckBoxField(PushStrings.getForcePushLabel(), composite);
    checkBox.bind(event -> {
      if (!checkBox.isChecked())
        return;
      OptionDialog.show(
          "sgPushToRemoteResetTargetBranches",
          PushStrings.getPushToName(),
          "Do you really want to reset the target remote branches?",
          "Forcing push will overwrite branches and their commits in the target remote which will be lost afterwards.",
          "Force Push", options,
          "pushTo.resetTargetBranches",
          null, shellScope, new ForcePushDialogCallback(checkBox));
    });
    return checkBox;
  }

  public PushToRemoteAction(@NotNull RefName ref, @NotNull List remoteBranches, boolean showResetOption,
      @NotNull OptionStore repository, @NotNull ShellScope shellScope) {
    super(268437600, "sgPushToRemote", "Push \'" + ref.toText() + "\' branches to another remote",
        "All branches of \'" + ref.toText() + "\' (as locally represented by the corresponding remote branches) will be pushed to the target repository.",
        Icons.getPushImage(), shellScope);
    this.showResetOption = showResetOption;
    this.remoteBranches = remoteBranches;
    // At least one remote must be offered; PushToRemoteHandler removes the source remote's URL
    // from the list and returns before building this dialog when none remain.
    Assertions.assertTrue(remoteBranches.size() >= 1);
    this.repository = repository;
    this.setTitle(PushStrings.getPushToName());
    this.getAffirmAction().setText(PushStrings.getPushActionName());
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite composite) {
    Composite panel = WidgetFactory.createPanel(composite);
    branchList = RemoteRefUtil.createTree(PushStrings.getTargetRepositoryLabel(), panel);
    branchList.setItems(remoteBranches);
    // resetCheckBox stays null when the option is hidden, and the later null checks and
    // hasChildShells rely on that.
    if (showResetOption)
      resetCheckBox = createResetCheckBox(panel, repository, getShellScope());
    removeCheckBox = new CheckBoxField(PushStrings.getRemoveStaleBranchesLabel(), panel);
    removeCheckBox.bind(event -> {
      if (!removeCheckBox.isChecked())
        return;
      new OptionDialog("sgPushToRemoteRemoveTargetBranches", PushStrings.getPushToName(),
          "Do you really want to remove target remote branches?",
          "Removed branches and their commits in the target remote which will be lost afterwards.",
          "Remove", true, getShellScope())
          .show((result) -> {
            // 2 is the confirming answer; anything else unchecks the option again
            if (result != 2)
              removeCheckBox.setChecked(false);
          });
    });
    // uiTracker is attached to the list and to every check box that exists, so a change to any
    // input reaches it.
    branchList.addListener(uiTracker);
    if (resetCheckBox != null)
      resetCheckBox.bind(uiTracker);
    removeCheckBox.bind(uiTracker);
    GridBuilder grid = GridBuilder.create(panel);
    grid.begin();
    grid.spacing();
    grid.columns();
    // Rows: the remote list first, then the reset check box when it is shown, then the remove
    // check box.
    grid.add(branchList.getModel(), grid.currentRow(), 0);
    grid.nextRow();
    if (resetCheckBox != null) {
      grid.add(resetCheckBox, grid.currentRow(), 0, 1, 3);
      grid.endRow();
    }
    grid.add(removeCheckBox, grid.currentRow(), 0, 1, 3);
    return panel;
  }

  @Override
  protected void hasChildShells() {
    // The values are captured before super.hasChildShells so the getters have them afterwards; a
    // missing reset check box reads as false.
    selectedRemote = (RemoteRefs)branchList.getSelectedItem();
    resetSelected = resetCheckBox != null && resetCheckBox.isChecked();
    removeSelected = removeCheckBox.isChecked();
    super.hasChildShells();
  }

  @NotNull
  public RemoteRefs getSelectedRemote() {
    RemoteRefs selectedRemote = this.selectedRemote;
    return selectedRemote;
  }

  public boolean isResetSelected() {
    return resetSelected;
  }

  public boolean isRemoveSelected() {
    return removeSelected;
  }
}
