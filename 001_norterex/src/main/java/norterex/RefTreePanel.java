/*
 * Builds and drives the refs side panel: a search field above a list of branches, tags and
 * remotes, backed by a RefFilter model. setRepository feeds updateRefs, which filters the
 * repository's snapshot through the model. updateRefs then builds a flat or nested RefTree
 * depending on sortOrder and pushes the nodes and a recomputed selection into the ListPanel. The
 * renderer and SortOrderAction read and write sortOrder and settings through package access. A
 * model listener added at construction reruns updateRefs on every filter change, and getSelection
 * and getVisibleRefs read back what the list currently holds.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefTreePanel {
  private final SearchField filterManager;
  final RefTreeRenderer renderer;
  private final RefFilter model;
  final Preferences settings;

  private final Composite container;
  private final ModeStateManager repoContext;
  @Nullable private RepositoryModel repository;
  private final ListPanel refsTree;

  private String emptyMessage = "";
  SortOrder sortOrder;

  /**
   * A missing committer date maps to 0, so in the newest-first date order such commits sort after
   * every commit with a positive timestamp.
   */
  public static long timeOf(Commit2 commit) {
    Date date = commit.getCommitterDate();
    return date != null ? date.getTime() : 0;
  }

  public RefTreePanel(@NotNull ModeStateManager repoContext, @NotNull ConnectorColors connectorColors, @NotNull RefFilter model, ThemeColorProvider colorProvider, @NotNull Preferences settings, @NotNull Composite parent) {
    this.repoContext = repoContext;
    this.model = model;
    this.settings = settings;
    container = WidgetFactory.createPanel(parent);

    Color borderColor = colorProvider.getColor("graph.ref.border");
    Color dimmedColor = colorProvider.getColor("graph.aheadBehindDimmedForeground");
    renderer = new RefTreeRenderer(this, connectorColors, borderColor, dimmedColor, container);
    refsTree = new ListPanel(renderer, container);
    refsTree.reset();
    // The supplier reads emptyMessage on every call, so updateRefs changes the placeholder just by
    // assigning the field.
    refsTree.setLabelSupplier(() -> emptyMessage);
    new RefTreeItemTextProvider(this, "all branches and tags", refsTree.getTreeView()).install();

    filterManager = SearchField.create();
    Pair<Control, PanelBuilder> form = filterManager.createWithFlag("Filter or Tag Search", true, container);
    ManagedSearchControl refFilterForm = new RefFilterForm(this, filterManager, refsTree.getTreeView(), null, settings, model);
    PatternHistory options = new PatternHistory();
    // Restores the regex toggle that RefFilterForm.applyState saves under the same key; it
    // defaults to off.
    options.setEnabled(settings.getBoolean("std.refsForm.regEx", false));
    refFilterForm.setHistory(options);
    refFilterForm.notifyListeners();

    refFilterForm.attachTo(form.second);
    ThemeUtils.setSkinClass("inherit", form.second.getControl());

    LayoutBuilder layout = LayoutBuilder.create(container);
    layout.addControl(form.first);
    layout.addControlAtFirstColumn(refsTree.getRootControl());

    model.addListener(filter -> updateRefs());
  }

  public Control getControl() {
    return container;
  }

  public void dispose() {
    container.dispose();
    repository = null;
  }

  public void addMenuAction(@NotNull Action action) {
    refsTree.setRootNode(action);
  }

  public void addEscapeListener(@NotNull Runnable runnable) {
    // In SWT, event type 31 is Traverse and detail 2 is TRAVERSE_ESCAPE. Setting doit to false
    // stops the default traversal after the runnable runs.
    refsTree.getTreeView().getControl().addListener(31, event -> {
      if (event.detail == 2) {
        runnable.run();
        event.doit = false;
      }
    });
  }

  public void setRefsAndSelection(@NotNull MenuFiller menuFiller, @NotNull Collection selectedNodes) {
    refsTree.setFilter(menuFiller);
    refsTree.addItems(selectedNodes);
  }

  /**
   * Scrolls the refs list to its selection.
   */
  public void show() {
    refsTree.getTreeView().scrollToSelection();
  }

  public void runAfterUpdate(Runnable runnable) {
    refsTree.addChangeListener(runnable);
  }

  @NotNull
  public RefSelection2 getSelection() {
    List<PullRequestReview> selectedPullReview = new ArrayList<>();
    List<ReflogItem> selectedReflogs = new ArrayList<>();
    List<BranchItem> selectedOther = new ArrayList<>();
    List<Remote> selectedRemote = new ArrayList<>();
    DefaultPullRequestReview selectedBaseRef = null;
    List<RefTreeNode> selected = refsTree.getSelectedItems();
    // The instanceof checks run in this order, so a ref that matches several types goes into the
    // first matching list. Only the last DefaultPullRequestReview seen is kept, group nodes add
    // nothing, and a leaf of any other ref type throws BugException.
    for (RefTreeNode treeNode : selected) {
      if (treeNode instanceof RefLeafNode) {
        ReferenceItem ref = ((RefLeafNode) treeNode).ref;
        if (ref instanceof PullRequestReview) {
          selectedPullReview.add((PullRequestReview) ref);
        }
        else if (ref instanceof ReflogItem) {
          selectedReflogs.add((ReflogItem) ref);
        }
        else if (ref instanceof DefaultPullRequestReview) {
          selectedBaseRef = (DefaultPullRequestReview) ref;
        }
        else if (ref instanceof BranchItem) {
          selectedOther.add((BranchItem) ref);
        }
        else {
          throw new BugException();
        }
      }
      else if (treeNode instanceof RemoteNode) {
        selectedRemote.add(((RemoteNode) treeNode).remote);
      }
    }
    // True when focus is in either the tree or the filter text field.
    boolean perspective = refsTree.hasFocus() || filterManager.getText().isFocusControl();
    return new RefSelection2(selectedBaseRef, selectedPullReview, selectedReflogs, selectedOther, Collections.emptyList(), selectedRemote, false, false, perspective);
  }

  public CommitRefsProvider getVisibleRefs() {
    // Copies the items now, so the returned provider reports this snapshot and not later updates.
    // Non-leaf nodes map to null and are dropped.
    final List<RefTreeNode> root = List.copyOf(refsTree.getItems());
    return () -> root.stream()
        .map(node -> node instanceof RefLeafNode ? ((RefLeafNode) node).ref.getRef() : null)
        .filter(ref -> ref != null)
        .collect(Collectors.toSet());
  }

  public boolean selectRef(@NotNull CommitRef3 ref, @NotNull Runnable logic) {
    // If the current filter hides the ref, the field shows "*" and the model gets an accept-all
    // predicate. The list is then rebuilt before the search below.
    if (!model.accepts(ref)) {
      filterManager.setText("*");
      model.setFilter(pattern -> true);
      updateRefs();
    }
    Optional<RefTreeNode> item = refsTree.getItems().stream()
        .filter(node -> node instanceof RefLeafNode && ((RefLeafNode) node).ref.getRef().equals(ref))
        .findAny();
    // If the ref is still not listed, logic is not run and the call returns false.
    if (item.isEmpty()) {
      return false;
    }
    logic.run();
    refsTree.getTreeView().selectObject(item.get());
    refsTree.refresh();
    return true;
  }

  void setRepository(@NotNull RepositoryModel repository, boolean forceRefresh) {
    RepositoryModel old = this.repository;
    if (old == null) {
      // Sort order is loaded from settings only on the first repository. Later calls keep the
      // in-memory value that SortOrderAction sets.
      this.sortOrder = SortOrder.load(settings);
    }
    this.repository = repository;
    // This is a reference comparison: a different model object always rebuilds, and the same
    // object rebuilds only with forceRefresh.
    if (repository != old || forceRefresh) {
      updateRefs();
    }
  }

  public void resetFilter() {
    filterManager.focus();
  }

  public MenuFiller createSortMenu() {
    return menu -> {
      menu.add(new SortOrderAction(this, "Sort By Name", SortOrder.BY_NAME));
      menu.add(new SortOrderAction(this, "Sort By Name (numbers reversed)", SortOrder.BY_NAME_NUMBERS_REVERSED));
      menu.add(new SortOrderAction(this, "Sort By Date", SortOrder.BY_DATE));
      menu.markSeparatorNeeded();
      menu.add(LambdaAction.createToggle("Always Show Tags", model.isShowTags(), selected -> model.setShowTags(!selected)));
    };
  }

  final void updateRefs() {
    // Without a repository, snapshot or repo info, the selection is cleared and emptyMessage reset
    // to "". The existing items are left in place.
    RefSnapshot filter = repository != null ? repository.getRemoteState() : null;
    RepositoryInfo repoState = repository != null ? repository.getRepoInfo() : null;
    if (filter == null || repoState == null) {
      refsTree.clearSelection();
      emptyMessage = "";
      return;
    }
    // An empty message means no list has been built since construction or the last missing-data
    // exit, so the first build after that expands every node.
    if (emptyMessage.isEmpty()) {
      refsTree.expandAll();
    }
    // hasItems tells a filter that hides everything apart from a repository that has no refs at
    // all.
    emptyMessage = filter.hasItems() ? "No ref matches the filter." : "This repository has\nno branches or tags yet.";
    List<RefTreeNode> existing = refsTree.getItems();
    List<RefTreeNode> selectedItems = refsTree.getSelectedItems();
    Set<ReferenceItem> refs = model.filterRefs(filter);
    final GitFlowState config = repository.getSubFilter();
    boolean flat = sortOrder == SortOrder.BY_DATE;
    // The comparator reads sortOrder on each comparison; the numbers-reversed order only flips the
    // last flag passed to compareBranches.
    Comparator<ReferenceItem> comparator = (first, second) ->
        config.compareBranches(first.getRef(), second.getRef(), false, sortOrder == SortOrder.BY_NAME_NUMBERS_REVERSED);
    // The renderer's filter and highlights are set before the items are replaced, so painting uses
    // this snapshot.
    renderer.filter = filter;
    renderer.highlights = repository.getPullRequestScope();
    RemoteConfig repo = repoState.getGitRepo();
    RefTree tree;
    if (flat) {
      // newest first, ties ordered by name
      tree = RefTree.buildFlat(refs.stream().sorted((a, b) -> {
        // Negating puts newer commits first: times 200 and 100 compare as positive, become
        // negative, and 200 sorts first. Equal times fall back to the branch comparator.
        int byDate = Comparators.compareLongs(timeOf(a.getNode()), timeOf(b.getNode()));
        if (byDate != 0)
          return -byDate;
        return comparator.compare(a, b);
      }).collect(Collectors.toList()), repo);
    }
    else {
      tree = RefTree.buildTree(refs, repo, comparator);
    }
    List<RefTreeNode> listObjects = tree.getNodes();
    CommitRef3 target = repoContext.getTargetBranch();
    Set<RefTreeNode> selectedObjects;
    // A target branch from the mode state overrides the previous selection. Only leaves whose ref
    // equals it are selected, and none if no leaf matches.
    if (target != null) {
      selectedObjects = listObjects.stream()
          .filter(node -> node instanceof RefLeafNode && ((RefLeafNode) node).ref.getRef().equals(target))
          .collect(Collectors.toSet());
    }
    else {
      // Otherwise the previous selection carries over to the new nodes by a string key: full ref
      // name, remote name, group path, or "local" shared by every NamedGroupNode. Any other node
      // type throws BugException.
      selectedObjects = Selections.selectMatching(existing, new HashSet<>(selectedItems), listObjects, false, (Function<RefTreeNode, String>) item -> {
        if (item instanceof RefLeafNode) {
          return ((RefLeafNode) item).ref.getRef().getFullName();
        }
        if (item instanceof RemoteNode) {
          return ((RemoteNode) item).remote.getRemoteName();
        }
        if (item instanceof RefGroupNode) {
          return ((RefGroupNode) item).group.getPathString();
        }
        if (item instanceof NamedGroupNode) {
          return "local";
        }
        throw new BugException();
      });
    }
    refsTree.updateItems(listObjects, selectedObjects);
  }

}
