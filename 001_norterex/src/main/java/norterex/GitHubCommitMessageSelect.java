/*
 * Dialog that lists GitHub issues in a filterable two-column table and returns the rows chosen
 * when the user confirms. The constructor starts a fetch through IssueLoader. Its results are
 * appended to the shared issues list and pushed into the filtered table. createMainControl builds
 * the table, the filter field and two copy actions around one SelectionModel. On confirm,
 * hasChildShells stores the selected rows, which getSelectedIssues then hands out read-only.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class GitHubCommitMessageSelect extends ConfigurableDialog {

  private final ColumnState columnState;
  final IssueLoader issueLoader;
  /**
   * Accumulates every batch delivered by the fetch callback, and the filtered table is reloaded
   * from this list after each batch.
   */
  List issues;
  private ControlState table;
  /**
   * Null until confirm runs hasChildShells, and getSelectedIssues treats null as no selection.
   */
  private List selectedIssues;
  private FilteredListField filteredTable;

  public GitHubCommitMessageSelect(@NotNull IssueLoader issueLoader,
                                   EditorPair pair,
                                   ShellScope window) {
    super(268437616, "sgGitHubCommitMessageSelect",
        "Select commit message by GitHub issue", "The selected issue summary will be used as commit message.", window);

    this.issueLoader = issueLoader;

    // The list must exist before fetchIssues is called, because the fetch callback appends to it.
    this.issues = new ArrayList();
    this.fetchIssues(issueLoader);

    this.columnState = pair.getSecond().getColumnState("github.select");

    this.getOkButton().setText("Select");
    this.setTitle("Select Issue");

    this.setPlacer("githubCommitMessageSource", 560, pair.getFirst());
  }



  @Override
  protected @NotNull Control createMainControl(@NotNull Composite parent) {
    Composite composite = WidgetFactory.createPanel(parent);

    SearchField searchField = SearchField.create();
    Pair decorated = searchField.createDecorated("Filter", composite);

    this.table = new ControlState(true, composite);
    // The same column name string is given to the label and to the SortSpec, which ties the
    // initial sort to the Number column.
    String Number = "Number";
    String title = "Title";
    this.table.setHeaderVisible(false);
    this.table.addColumn(new NumberColumnLabel(this, Number), true, 75);
    this.table.addColumn(new TitleColumnLabel(this, title), true, 300);
    this.table.setPreferredSize(new Point(200, 100));
    this.table.applyColumnStates(new SortSpec[]{new SortSpec(Number, true)});
    this.table.addColumnState(this.columnState);
    this.filteredTable = new FilteredIssueTable(this, searchField, this.table, null);
    this.filteredTable.attachTo((PanelBuilder) decorated.second);
    this.filteredTable.setItems2(this.issues);
    // Set once here for the initial selection, then again by the listener on every selection
    // change, so Select is enabled only while at least one row is selected.
    this.updateOkEnabled();
    this.table.addSelectionListener(this::updateOkEnabled);
    this.table.addActivateAction(this.getOkButton());
    // Both copy actions share this model, so each acts on the table's current selection when
    // invoked.
    SelectionModel model = SelectionModel.fromModel(this.table);
    CopyIssueTitleAction copyId = new CopyIssueTitleAction(this, "Copy Id", model);
    CopySummaryAction copySummary = new CopySummaryAction(this, "Copy Summary", model);
    this.table.addRowAction((context) -> {
      context.add(copyId);
      context.add(copySummary);
    });
    LayoutBuilder layout = LayoutBuilder.forComposite(composite);
    layout.addControl((Control) decorated.first);
    layout.layout();
    layout.addChild(this.table.getControl());

    if (composite == null) {
      failNotNull(2);
    }

    return composite;
  }

  @Override
  protected void hasChildShells() {
    this.selectedIssues = this.table.getSelectedRows();
    // With no row selected the base confirm handling does not run, and only the empty list is
    // stored.
    if (this.selectedIssues.isEmpty()) {
      return;
    }

    super.hasChildShells();
  }

  @Override
  protected void populate(@NotNull ButtonPanel panel) {
    if (panel == null) {
      failNotNull(3);
    }
    panel.addButton(new IssueRefreshAction(this, "Refresh"), ButtonKind.OTHER);
    super.populate(panel);
  }

  protected void updateButtons(boolean selectedIssues) {
  }

  @NotNull
  public List getSelectedIssues() {
    List selectedIssues;
    if (this.selectedIssues != null) {
      // Wraps the stored list as a read-only view. Before any confirm the result is an empty list,
      // never null.
      selectedIssues = Collections.unmodifiableList(this.selectedIssues);
    } else {
      selectedIssues = Collections.emptyList();
    }

    if (selectedIssues == null) {
      failNotNull(4);
    }

    return selectedIssues;
  }

  void fetchIssues(@NotNull IssueLoader issueLoader) {
    if (issueLoader == null) {
      failNotNull(5);
    }

    // Each delivered list is handled inside DisplayManager.syncExec together with the filtered
    // table. Batches are appended rather than swapped in, so repeated deliveries accumulate in
    // issues.
    issueLoader.fetch((Consumer<List>) (tasks) -> DisplayManager.syncExec(() -> {
      this.issues.addAll(tasks);
      this.filteredTable.setItems2(this.issues);
    }, this.filteredTable));
  }

  private void updateOkEnabled() {
    this.getOkButton().setEnabled(this.table.getSelectionCount() > 0);
  }

  private static void failNotNull(int index) {
    String message;
    switch (index) {
      case 2:
      case 4:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
    }

    int argumentCount;
    switch (index) {
      case 2:
      case 4:
        argumentCount = 0;
        break;
      default:
        argumentCount = 1;
    }

    Object[] arguments = new Object[argumentCount];
    switch (index) {
      case 2:
      case 4:
        break;
      default:
        arguments[0] = "0";
    }

    String text = String.format(message, arguments);
    RuntimeException exception;
    switch (index) {
      case 2:
      case 4:
        exception = new IllegalStateException(text);
        break;
      default:
        exception = new IllegalArgumentException(text);
    }

    throw exception;
  }
}
