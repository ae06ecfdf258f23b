/*
 * Dialog that lets the user either fetch all commits for existing branches or pick additional
 * remote branches from a filterable table. The radio pair is built only when unshallow is allowed;
 * otherwise the table alone is shown. On confirmation, hasChildShells records the choice in
 * unshallowChosen and selectedBranches, which FetchMoreJob reads through isAllCommits and
 * getSelectedBranches. Those getters reflect the user's choice only after that step has run.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class FetchMoreDialog extends ConfigurableDialog {
  private final boolean allowUnshallow;
  private RadioField unshallowBox;
  private RadioField additionalBranchesBox;
  ControlState branchTable;
  private boolean unshallowChosen;
  /**
   * Holds the sorted candidate rows until confirmation, then the user's choice, which is empty
   * when additional branches were not chosen.
   */
  private List selectedBranches;

  public FetchMoreDialog(@NotNull Set branches, boolean allowUnshallow, @NotNull WindowPlacementProvider placer, @NotNull ShellScope scope) {
    super(268437616, "sgRemoteFetchMore", "Fetch remote branches", "Select the branches to fetch from the remote repository.", Icons.getPullImage(), scope);

    this.allowUnshallow = allowUnshallow;
    // The set is copied into a list sorted by display name, so row order does not depend on set
    // iteration order.
    this.selectedBranches = CollectionUtils.sortedCopy(branches, Comparators.of((Function<CommitRef3,String>)branch -> branch.getDisplayName()));
    this.setTitle(RemoteTexts.getFetchMoreTitle());
    this.getLogger().setText("Fetch");
    this.setPlacer("git.fetchMore", 400, placer);
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    Composite result = WidgetFactory.createPanel(parent);

    if(this.allowUnshallow) {
      ButtonGroup group = new ButtonGroup();
      this.unshallowBox = new RadioField("Fetch all commits for existing branches (\"unshallow\")", group, result);
      this.additionalBranchesBox = new RadioField(LabelFactory.withColon("Fetch additional branches"), group, result);
      this.unshallowBox.addTo(uiTracker);
      this.additionalBranchesBox.addTo(uiTracker);
      this.unshallowBox.bind(change -> this.onSelectionChanged());
      this.additionalBranchesBox.bind(change -> this.onSelectionChanged());
    }

    this.branchTable = new ControlState(false, result);
    this.branchTable.addColumn(new BranchNameColumn(this, "Branch"));
    this.branchTable.setHeaderVisible(false);
    this.branchTable.useSingleColumnResize();
    this.branchTable.setVisibleSize(5, 200);
    GridBuilder grid = GridBuilder.create(result);

    if(this.allowUnshallow) {
      grid.beginRow();
      grid.nextColumn();
      grid.place(this.unshallowBox, grid.currentRow(), 0, 1, 2);
      grid.endRow();
      grid.place(this.additionalBranchesBox, grid.currentRow(), 0, 1, 2);
      grid.endRow();
      grid.place(this.branchTable.getControl(), grid.currentColumn(), 1);
      // Through BranchSelectionListener, the table's enabled state follows the additional-branches
      // radio.
      EnablementBinding.bindSource(this.additionalBranchesBox, new Enablable[]{new BranchSelectionListener(this)});
    } else {
      // Without the radio pair, the table takes the grid on its own.
      grid.place(this.branchTable.getControl(), grid.currentColumn(), grid.nextColumn());
    }

    this.branchTable.addActivateAction(this.getLogger());
    this.branchTable.addDoubleClickListener(() -> this.onSelectionChanged());
    this.branchTable.applyFunction(new FetchBranchNameFilter(this, false));
    // Before confirmation, selectedBranches still holds every candidate branch, and these become
    // the rows.
    this.branchTable.setRows(this.selectedBranches);
    this.branchTable.redraw();

    return result;
  }

  @Override
  protected void prepareAndShow() throws ValidationException {
    super.prepareAndShow();

    // Fails when unshallow is not checked and the table has no rows, for example when there are no
    // radios and zero branches; with unshallow checked, an empty table is accepted.
    if(!this.isAllCommitsChecked() && this.branchTable.getRowCount() == 0) {
      throw new ValidationException();
    }
  }

  @Override
  protected void hasChildShells() {
    this.unshallowChosen = this.isAllCommitsChecked();

    // additionalBranchesBox is null when unshallow is not allowed, so that case takes the table
    // selection.
    if(this.additionalBranchesBox != null && !this.additionalBranchesBox.isChecked()) {
      this.selectedBranches = Collections.emptyList();
    } else {
      this.selectedBranches = this.branchTable.getSelectedRows();

      // With nothing selected, the method returns without calling the base handler.
      if(this.selectedBranches.isEmpty()) {
        return;
      }
    }

    super.hasChildShells();
  }

  public boolean isAllCommits() {
    return this.unshallowChosen;
  }

  public List getSelectedBranches() {
    return this.selectedBranches;
  }

  private boolean isAllCommitsChecked() {
    // False when the radios were never built.
    return this.unshallowBox != null && this.unshallowBox.isChecked();
  }
}
