/*
 * Shows a repository's pull-request commits as a flat table: each commit row is followed by its
 * ahead/behind branch row and its file rows, and files with no base commit come last. updateRows
 * rebuilds the rows from the repository model and sets or carries over the selection, while
 * getSelectionState, getRefsProvider and selectCommit read the rows back for actions. The
 * emptyMessage field is shared with the panel's label supplier and also records whether the last
 * update had a snapshot. refreshIfChanged rebuilds only when its first flag is set.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryView
{
  private final ModeStateManager source;
  private final ListPanel panel;
  private String emptyMessage = "";

  public HistoryView(
    @NotNull ModeStateManager source,
    @NotNull ConnectorColors connectorColors,
    @NotNull ThemeColorProvider colorProvider,
    @NotNull DateFormatProvider dateFormatProvider,
    @NotNull Composite parent)
  {
    this.source = source;

    Color aheadBehindForeground = colorProvider.getColor("graph.aheadBehindForeground");
    Color aheadBehindDimmedForeground = colorProvider.getColor("graph.aheadBehindDimmedForeground");

    RefLabelRenderer context = new RefLabelRenderer(connectorColors, aheadBehindForeground, aheadBehindDimmedForeground, parent, dateFormatProvider);
    panel = new ListPanel(context, parent);
    panel.reset();
    // The supplier reads emptyMessage on every call, so updateRows can change the shown text
    // without registering again.
    panel.setLabelSupplier(() -> emptyMessage);
    HistoryLabelProvider labelProvider = new HistoryLabelProvider(this, "My History", panel.getTreeView(), context);
    labelProvider.install();
  }

  public Control getControl()
  {
    return panel.getRootControl();
  }

  public void reload()
  {
    panel.dispose();
  }

  public void setFilter(@NotNull Action filterConfig)
  {
    panel.setRootNode(filterConfig);
  }

  public void setData(@NotNull MenuFiller filter, @NotNull Collection items)
  {
    panel.setFilter(filter);
    panel.addItems(items);
  }

  public void addDoubleClickListener(Runnable runnable)
  {
    // The same runnable is also registered as the panel's change listener, so it runs on those
    // changes as well.
    panel.addChangeListener(runnable);
    ControlState lines = panel.getTreeView();
    Table table = lines.getTable();
    // Runs only on a plain left-button press with no modifier keys and a click count of 1 that
    // lands on an existing row; a press on empty table space does nothing.
    table.addListener(SWT.MouseDown, event ->
    {
      if (event.button == 1
        && event.stateMask == 0
        && event.count == 1)
      {
        TableItem item = table.getItem(new Point(event.x, event.y));
        if (item == null)
          return;
        runnable.run();
      }
    });

  }

  @NotNull
  public RefSelection2 getSelectionState()
  {
    List commits = new ArrayList();
    List localRefs = new ArrayList();
    List indexFiles = new ArrayList();
    DefaultPullRequestReview headCommit = null;
    boolean hasLocalBranch = false;
    // The order of checks matters: branch-pair rows are tested first, then the type of the commit,
    // then file rows, and any other row throws. If several DefaultPullRequestReview rows are
    // selected, the last one visited is kept.
    for (HistoryRow row : (List<HistoryRow>) panel.getSelectedItems())
      if (row.branchPair != null)
      {
        localRefs.add(row.branchPair.localBranch);
        hasLocalBranch = true;
      }
      else if (row.commit instanceof PullRequestReview)
        commits.add(row.commit);
      else if (row.commit instanceof ReflogItem)
        localRefs.add(row.commit);
      else if (row.commit instanceof DefaultPullRequestReview defaultReview)
        headCommit = defaultReview;
      else if (row.workingFile != null)
        indexFiles.add(row.workingFile);
      else
        throw new BugException();

    boolean focused = panel.hasFocus();

    // The empty lists and the final false fill slots this view never populates.
    return new RefSelection2(headCommit, commits, localRefs, Collections.emptyList(), indexFiles, Collections.emptyList(), hasLocalBranch, focused, false);
  }

  public CommitRefsProvider getRefsProvider()
  {
    // A commit row yields its commit, a branch-pair row yields its local branch, and a file row
    // yields null from the coalesce.
    return CommitRefsProvider.fromRefs(CollectionUtils.mapNonNull(panel.getItems(), true, (Function<HistoryRow, Object>) row -> (AbstractPullRequestNode)
      ObjectUtils.coalesce(row.commit, NullableValue.map(row.branchPair, (Function<BranchPair, Object>) pair -> pair.localBranch))));
  }

  void refreshIfChanged(@NotNull RepositoryModel repository, boolean first)
  {
    // Calls with first false leave the table untouched.
    if (first)
    {
      updateRows(repository);
    }
  }

  public boolean selectCommit(@NotNull CommitRef3 commitHash, @NotNull Runnable onFinish)
  {
    // A row matches on its commit or, for a branch-pair row, on its local branch. When both carry
    // the hash, findAny may return either one.
    Optional<HistoryRow> row = ((List<HistoryRow>) panel.getItems()).stream().filter(candidate ->
    {
      PullRequestReviewBase commit = (PullRequestReviewBase) ObjectUtils.coalesce(candidate.commit, NullableValue.map(candidate.branchPair, (Function<BranchPair, Object>) pair -> pair.localBranch));
      return commit != null && commit.getRef().equals(commitHash);
    }).findAny();
    // With no match, onFinish is not run.
    if (row.isEmpty())
      return false;

    // onFinish runs before the row is selected and scrolled into view.
    onFinish.run();

    panel.getTreeView().selectObject(row.get());
    panel.getTreeView().scrollToSelection();

    return true;
  }

  public void restoreScroll()
  {
    panel.getTreeView().scrollToSelection();
  }

  private void updateRows(@NotNull RepositoryModel repository)
  {
    RefSnapshot snapshot = repository.getRemoteState();
    // Without a snapshot, the table is cleared and emptyMessage is reset to empty. The next update
    // that has a snapshot sees the empty message and refreshes the panel.
    if (snapshot == null)
    {
      panel.updateItems(Collections.emptyList(), Collections.emptySet());
      emptyMessage = "";
      return;
    }
    if (emptyMessage.isEmpty())
      panel.refresh();

    emptyMessage = "This repository has\nno local branches yet.";

    // The old rows and selection are captured before anything changes, so the selection can be
    // mapped onto the rebuilt rows.
    List<HistoryRow> oldRows = panel.getItems();
    List oldSelection = panel.getSelectedItems();

    // Copied into a mutable set because file base commits missing from the scope are added below.
    Set<PullRequestReviewBase> commits = new HashSet<>(repository.getPullRequestScope().getEntries());

    Map branchPairs = new HashMap();
    // A branch row is made only for a review with a requested branch, a positive comment or total
    // count, and a hash that resolves to a ReflogItem. For example, counts 0 and 3 keep it, while
    // 0 and 0 skip it. The map is keyed by the review itself, which is the same object later
    // looked up as a commit.
    for (PullRequestReviewBase ref : commits)
      if (ref instanceof PullRequestReview)
      {
        PullRequestReview review = (PullRequestReview) ref;
        CommitRef3 commitHash = review.getRequestedBranch();
        if (commitHash == null)
          continue;

        int aheadCount = review.getCommentCount();
        int behindCount = review.getTotalCount();
        if (aheadCount <= 0 && behindCount <= 0)
          continue;

        if (repository.getRemoteState().getItem(commitHash) instanceof ReflogItem localBranch)
          branchPairs.put(review, new BranchPair(localBranch, review));
      }

    PullRequestTimeline timeline = repository.getPullRequestTimeline();
    StatusSnapshot statuses = repository.getCiStatus();
    List workingFiles = timeline.getEntries();

    MultiMap commitFilesHashMap = MultiMap.newDefaultMultimap();
    Set restFiles = new HashSet();
    for (PullRequestItem file : (List<PullRequestItem>) workingFiles)
    {
      // When PullRequestFetcher.skipStateless is set, files with no review status get no row at
      // all.
      if (file.getReviewStatus() == null && PullRequestFetcher.skipStateless)
        continue;

      PullRequestReviewBase baseCommit = file.getReviewState();
      if (baseCommit == null)
        restFiles.add(file);
      else
      {
        // A base commit that is not in the scope is added so the file still has a parent row. The
        // assertion requires that commit to be an item of the snapshot.
        if (!commits.contains(baseCommit))
        {
          Assertions.assertTrue(snapshot.getItemMap().containsValue(baseCommit));
          commits.add(baseCommit);
        }
        commitFilesHashMap.put(baseCommit, file);
      }
    }

    GitFlowState manager = repository.getSubFilter();
    // Commits are ordered by the sub-filter's branch comparison on their refs, with true passed as
    // the last argument.
    List<PullRequestReviewBase> sortedRows = CollectionUtils.sortedCopy(commits, (Comparator<PullRequestReviewBase>) (ref1, ref2) -> manager.compareBranches(ref1.getRef(), ref2.getRef(), true));
    List<HistoryRow> rows;
    Map commitToRow;
    rows = new ArrayList();
    commitToRow = new HashMap();
    // Each commit row is followed at once by its branch-pair row, if it has one, and then by its
    // files sorted by id.
    for (PullRequestReviewBase commit : sortedRows)
    {
      HistoryRow row = HistoryRow.forCommit(commit, manager.getRefFor(commit.getRef()), statuses.statusOf(commit));
      rows.add(row);
      commitToRow.put(commit, row);
      rows.addAll(toRows((BranchPair)branchPairs.get(commit)));
      rows.addAll(toFileRows(commitFilesHashMap.get(commit), statuses));
    }
    rows.addAll(toFileRows(restFiles, statuses));

    Set selectedRows;
    CommitRef3 targetBranchCommitHash = source.getTargetBranch();
    if (targetBranchCommitHash != null)
    {
      // Every commit whose ref equals the target branch is selected. If none match, the selection
      // is empty.
      selectedRows = commits.stream().filter(ref -> ref.getRef().equals(targetBranchCommitHash)).map(commitToRow::get).collect(Collectors.toSet());
    }
    else
    {
      PullRequestReviewBase headCommit = snapshot.getLocalHead();
      // Only on the first fill with a known head is the head's row selected, and the assertion
      // requires the head to be among the commits. Otherwise, old selected rows are matched to new
      // rows through the string of their sort key; for example, a file with id 42 matches on "42".
      if (panel.getItems().isEmpty() && headCommit != null) {
        selectedRows = Collections.singleton(Assertions.assertNotNull(commitToRow.get(headCommit)));
      }
      else {
        selectedRows = Selections.selectMatching(oldRows, new HashSet(oldSelection), rows, false, (Function<HistoryRow, String>) row -> String.valueOf(row.sortKey));
      }
    }

    panel.updateItems(rows, selectedRows);
  }

  /**
   * Returns zero or one row, so callers can addAll without a null check.
   */
  private static List toRows(@Nullable BranchPair branchPair)
  {
    if (branchPair == null)
      return List.of();
    return List.of(HistoryRow.forBranchPair(branchPair));
  }

  /**
   * File rows are sorted by pull request id, lowest (oldest) first. Each row
   * is decorated with its item status from the snapshot.
   */
  private static List toFileRows(Set<PullRequestItem> files, StatusSnapshot files2)
  {
    return (List)CollectionUtils.sortedCopy(files, (Comparator<PullRequestItem>) (file1, file2) ->
      Comparators.compareLongs(file1.getId(), file2.getId())).stream()
      .map(file -> HistoryRow.forFile(file, files2.statusOf(file)))
      .collect(Collectors.toList());
  }
}
