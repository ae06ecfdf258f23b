/*
 * Turns a selection of commit graph nodes into a file-list load. updateSelection reduces the nodes
 * to at most two commit ids and orders a pair. applySelection stores the commits, item count,
 * repository and graph, then either clears the file view or submits a TreeLoadTask. The loader
 * runs tasks on a serial queue over the app executor, suspends the view while busy and is given a
 * check for the view's disposal. TreeLoadTask reads the stored commits back to drop results that
 * no longer match. applySelection asserts it runs on the SWT thread.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitFilesUpdater {

  /**
   * Shared with TreeLoadTask, which logs through it.
   */
  static final Logger2 LOG = Log.getLogger("norterex.std.commit.files.updater");

  @NotNull
  final FilesPanelController controller;
  final CommitFilesView filesView;

  private final LatestTaskLoader loader;
  @NotNull
  private final AppContext appContext;
  private final Consumer<CommitFilesState> stateListener;
  @NotNull
  private final EdtExecutor edtExecutor;

  /**
   * Last applied commit pair; TreeLoadTask compares against it before showing results.
   */
  @Nullable
  CommitHolder selectedCommit;
  @Nullable
  CommitHolder compareCommit;
  /**
   * Number of selected commits reported to the controller; kept unchanged when applySelection gets
   * a null count.
   */
  int itemCount;

  /**
   * Commit ids from the last updateSelection, used to skip a repeated identical selection.
   */
  @NotNull
  private List selectedItems;
  /**
   * Last non-null repository and graph, reused when later calls pass null; clearSelection forgets
   * them.
   */
  @Nullable
  private RepositoryInfo context;
  @Nullable
  private CommitGraph lookup;

  public CommitFilesUpdater(
    @NotNull CommitFilesView filesView,
    @NotNull FilesPanelController controller,
    @NotNull Consumer<CommitFilesState> stateListener,
    @NotNull AppContext appContext,
    @NotNull EdtExecutor edtExecutor
  ) {
    this.selectedItems = Collections.emptyList();
    this.filesView = filesView;
    this.controller = controller;
    this.stateListener = stateListener;
    this.loader = new LatestTaskLoader(
      () -> filesView.getControl().isDisposed(),
      filesView::setSuspended,
      edtExecutor,
      new SerialTaskQueue(appContext.getExecutor())
    );
    this.appContext = appContext;
    this.edtExecutor = edtExecutor;
  }

  public void updateSelection(
    @NotNull List nodes,
    @Nullable RepositoryInfo repository,
    @Nullable CommitGraph graph
  ) {
    // Map all non-null digests
    List ids = (List) ((List<CommitNode>) nodes).stream()
      .map(node -> node.getCommitId())
      .filter(id -> id != null).collect(Collectors.toList());

    // List equality depends on order, so the same commits selected in a different order still go
    // on.
    if (Objects.equals(selectedItems, ids)) {
      return;
    }

    selectedItems = ids;
    // Zero or more than two ids cannot be shown as a file list, so the view is cleared and only
    // the count is kept; e.g. three selected commits give an empty list with item count 3.
    if (ids.isEmpty() || ids.contains(null) || ids.size() > 2) {
      applySelection(null, null, ids.size(), repository, graph);
      return;
    }

    // Calculate commits
    CommitHolder first;
    CommitHolder second;
    // Two nodes with both ids present are ordered by CommitSelection3.orderPair. If either id is
    // missing, the view is cleared; e.g. a node without an id beside a real commit gives count 1
    // and no load.
    if (nodes.size() == 2) {
      CommitNode firstNode = (CommitNode) nodes.get(0);
      CommitNode secondNode = (CommitNode) nodes.get(1);

      Sha1Digest firstId = firstNode.getCommitId();
      Sha1Digest secondId = secondNode.getCommitId();

      if (firstId == null || secondId == null) {
        applySelection(null, null, ids.size(), repository, graph);
        return;
      }

      // Order both commits
      Pair pair = CommitSelection3.orderPair(
        firstNode, new CommitHolder(firstId),
        secondNode, new CommitHolder(secondId)
      );
      first = (CommitHolder) pair.first;
      second = (CommitHolder) pair.second;
    }
    else {
      // Otherwise ids are taken in list order: one id gives a single commit with no comparison,
      // and two ids are used as first and second unordered.
      Sha1Digest firstId = (Sha1Digest) ids.getFirst();
      first = new CommitHolder(firstId);
      second = ids.size() == 2 ? new CommitHolder((Sha1Digest) ids.get(1)) : null;
    }

    // A null count keeps the previous count.
    applySelection(first, second, null, repository, graph);
  }

  public void applySelection(
    @Nullable CommitHolder first,
    @Nullable CommitHolder second,
    @Nullable Integer itemCount,
    @Nullable RepositoryInfo repository,
    @Nullable CommitGraph graph
  ) {
    DisplayManager.checkSwtThread();

    // Re-applying the same commits with an unchanged or absent count does nothing.
    if (Objects.equals(first, selectedCommit)
        && Objects.equals(second, compareCommit)
        && (itemCount == null || itemCount == this.itemCount)) {
      return;
    }

    // Null arguments fall back to the stored repository and graph, so commits can be re-applied
    // without resupplying context.
    if (repository == null) {
      repository = this.context;
    }
    if (graph == null) {
      graph = lookup;
    }

    selectedCommit = first;
    compareCommit = second;
    this.itemCount = itemCount != null ? itemCount : this.itemCount;
    lookup = graph;
    context = repository;

    // Without a first commit, repository or graph there is nothing to load. Any running load is
    // cancelled so a late result cannot refill the cleared view, and the listener receives the
    // empty state.
    if (first == null || repository == null || graph == null) {
      loader.cancel();
      filesView.setCommits(null, null, Collections.emptyList(), false);
      controller.setItemCount(this.itemCount);
      stateListener.accept(CommitFilesState.EMPTY);
    } else {
      RepositoryPool pool = appContext.getRepositoryPool();
      ClientContext client = appContext.getClientContext(false, edtExecutor.getShellScope());

      // Lookups happen here so the task can hand the nodes to the controller; a commit missing
      // from the graph gives null.
      CommitNode firstItem = findItem(first, graph);
      CommitNode secondItem = findItem(second, graph);

      loader.submit(new TreeLoadTask(this, first, second, repository, firstItem, secondItem, pool,
                                     client
      ));
    }
  }

  /**
   * Stops pending loads and forgets repository and graph, but keeps the selected commits and item
   * count.
   */
  public void clearSelection() {
    loader.cancel();
    context = null;
    lookup = null;
  }

  @Nullable
  private static CommitNode findItem(
          @Nullable FileLocation location,
          @NotNull CommitGraph commitGraph
  ) {
    // Only CommitHolder locations carry a commit id; null and other locations give no node.
    if (!(location instanceof CommitHolder holder)) {
      return null;
    } else {
      return commitGraph.findNode(holder.getCommitId());
    }
  }

}
