/*
 * Shows the files changed by the commit chosen in a blame model as a two-column table, with the
 * file path and line counts, inside a tab with an inline help panel. createControl must run first,
 * because it builds the table and the tab that the other methods use. updateFromModel runs on the
 * SWT thread. It refills the rows only when the model's log and commit targets match and either
 * the commit or that match state has changed, then retitles the tab. Double-clicking a row writes
 * that file back into the model as its commit file.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class BlameCommitFilesView implements DisposalCondition {
  private static final Logger2 LOG = Log.getLogger("deepgit.commitfile");
  private final BlameModel model;
  private final ColumnStateProvider resources;
  private final Preferences actions;
  private final ChangeNotifier listener;
  private ControlState table;
  /**
   * Counts model-driven refills in progress; while it is above zero the double-click listener does
   * nothing, so a programmatic fill cannot write a file back into the model.
   */
  private int updateDepth;
  /**
   * Last commit target and match state seen by updateFromModel; the table is refilled only when
   * one of them changes.
   */
  private BlameTarget lastCommit;
  private boolean sameCommit;
  private BlameKey selection;
  private InlineHelpPanel view;
  private NavigationTab group;

  public BlameCommitFilesView(
      @NotNull BlameModel container,
      @NotNull ColumnStateProvider columnState,
      @NotNull Preferences preferences,
      @NotNull ChangeNotifier listener) {
    this.model = container;
    this.resources = columnState;
    this.actions = preferences;
    this.listener = listener;
  }

  @Override
  public boolean isDisposed() {
    // False until createControl has built the table, then follows the table's own disposal.
    return this.table != null && this.table.isDisposed();
  }

  public Control createControl(Composite parent) {
    ControlBuilder builder = ControlBuilder.of(parent);
    this.group = builder.createTab("Files");
    this.view =
        InlineHelpViews.createPanel(
            this.group.getPage(),
            getHelpText(),
            "q.inlinehelp.commitFilesView.visible",
            this.actions,
            this.listener);
    this.table = new ControlState(true, this.view.getWrapper());
    this.table.setHeaderVisible(false);
    this.table.addColumn(new FileColumn(), true, 600);
    DiffBackgroundColors colors = new DiffBackgroundColors();
    colors.applyLightDefaults();
    this.table.addColumn(new ModificationsColumn(colors), true, 150);
    this.table.setAutoSizeColumns(true);
    this.table.setPreferredSize(new Point(200, 100));
    // The default sort is by the File column, and the saved "commitFiles" column state is added
    // after it.
    this.table.applyColumnStates(new SortSpec[] {new SortSpec("File", false)});
    this.table.addColumnState(this.resources.getColumnState("commitFiles"));
    this.table.addDoubleClickListener(
        () -> {
          if (this.updateDepth <= 0) {
            this.openSelectedFile();
          }
        });
    GridBuilder grid = GridBuilder.of(this.view.getWrapper());
    grid.fill();
    grid.expand();
    grid.add(this.table.getControl(), 0, 0);
    Sizes.applyMinimumSize(this.view.getContainer(), new Point(200, 100));
    return builder.getControl();
  }

  public void updateFromModel(BlameModel blameModel) {
    DisplayManager.checkSwtThread();
    if (!this.table.isDisposed()) {
      BlameTarget base = blameModel.getLogTarget();
      BlameTarget current = blameModel.getCommitTarget();
      // Example: a log target equal to the commit target gives same = true; if they differ, the
      // table keeps its previous rows and the title switches to the in-progress text.
      boolean same = Objects.equals(base, current);
      if (same != this.sameCommit || !Objects.equals(current, this.lastCommit)) {
        LOG.info("Updating commit view from model");
        this.lastCommit = current;
        this.sameCommit = same;
        this.selection = this.selection;
        ++this.updateDepth;

        try {
          if (same) {
            this.fillTable(blameModel);
          }
        } finally {
          // Restored in finally so that double-clicks are not ignored for good if fillTable
          // throws.
          --this.updateDepth;
        }

        this.updateTitle();
      }
    }
  }

  private void fillTable(BlameModel blameModel) {
    List<FileDiff> files = blameModel.getCommitFiles();
    // A null file list clears the table; otherwise the rows are replaced and the model's current
    // commit file, if any, is selected again.
    if (files == null) {
      this.table.setRows(Collections.emptyList());
    } else {
      FileDiff selected = blameModel.getCommitFile();
      this.table.setRows(files);
      if (selected != null) {
        this.table.selectItems(Collections.singleton(selected));
      }
    }
  }

  private void openSelectedFile() {
    this.model.setCommitFile((FileDiff) this.table.getSingleSelectedRow());
  }

  private void updateTitle() {
    if (!this.sameCommit) {
      this.group.setTitle("Files (in progress)");
    } else {
      // The commit is read from the model given at construction; a null id falls back to the plain
      // "Files" title.
      Sha1Digest commitId = this.model.getCommitTarget().getPath();
      if (commitId != null) {
        this.group.setTitle("Files changed in commit " + ObjectIds.toShortString(commitId));
      } else {
        this.group.setTitle("Files");
      }
    }
  }

  @NotNull
  private static String getHelpText() {
    return "This view displays all changes for the selected commit from the *Navigation* view. The selected file will be compared in the below view.";
  }
}
