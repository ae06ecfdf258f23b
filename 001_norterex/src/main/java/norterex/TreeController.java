/*
 * Coordinates a repository tree panel with a file list model and a file filter box, and keeps a
 * snapshot of the files and folders collected under the panel's filter root. collectFiles asks the
 * panel for the root, lets the factory's collector fill fresh lists, then refreshes the filter
 * box. It runs on key-change events, on the tree's pending-runnable callback unless a node rebuild
 * is in progress, and from the panel subclass. The matching and selection queries read that
 * snapshot. setTreeModel, createFilterPanel and reset must run before the methods that use the
 * model, filter box or selection handler.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeController implements DisposalCondition, ChangedKeysListener
{
   final TrackingRepoTreePanel tree;
   private final FileCollector collector;
   final TreeStateFactory model;
   TreeTableSynchronizer selectionHandler;
   FilterBarBase filterBar;
   FileListModel treeModel;
   PatternSearchBase fileFilterBox;
   /**
    * True for the duration of a collection started by the tree's pending-runnable callback.
    */
   boolean notifying;
   /**
    * Set by the panel subclass while it rebuilds nodes, so the pending-runnable callback skips
    * collecting in the middle of a rebuild.
    */
   boolean suppressEvents;
   /**
    * Snapshot lists filled by collectFiles; they start out, and are reset to, empty immutable
    * lists. collectedFolders feeds getMatchingEntries.
    */
   List collectedFiles;
   List collectedFolders;
   @Nullable
   HiddenFilesInfo collectedResult;
   /**
    * Filter root captured at the last collection. When it is null, getMatchingEntries,
    * getMatchingPaths and getSelectedPaths return empty results.
    */
   @Nullable
   RepoNode rootNode;

   public TreeController(@NotNull final NodeTextRenderer owner, @NotNull final TreeFactory factory,
                         @NotNull final RepositoryLocator source, @NotNull final TreeNodeRegistry searchBarConfig,
                         @NotNull final Registry registry, @NotNull final TreeStateFactory model)
   {
      this.collectedFiles = List.of();
      this.collectedFolders = List.of();
      this.model = model;
      // The panel receives this controller, so it can set suppressEvents and trigger collections
      // while it updates nodes.
      this.tree = new CachedTreeController(this, owner, factory.getProvider(), source, searchBarConfig, registry, ViewMode.wt);
      this.collector = factory.getCollector();
   }

   @Override
   public void event(@NotNull final Set events)
   {
      this.collectFiles();
   }

   @Override
   public boolean isDisposed()
   {
      // Reports disposed when the panel is disposed or the file list model reports isLoaded.
      // Before setTreeModel, the model part is false.
      return this.tree.isDisposed() || (this.treeModel != null && this.treeModel.isLoaded());
   }

   public Control createControl(final Composite group)
   {
      final Control control = this.tree.createControl(group);
      this.tree.setupSearch();
      // The callback is skipped during a node rebuild because the panel updates the snapshot
      // itself once the rebuild ends.
      this.tree.getTreeView().addPendingRunnable((Runnable) () ->
      {
         if (this.suppressEvents)
         {
            return;
         }
         this.notifying = true;
         try
         {
            this.collectFiles();
         }
         finally
         {
            // Cleared in finally, so a failed collection does not leave the flag set.
            this.notifying = false;
         }
      });
      return control;
   }

   public void dispose()
   {
      // The selection handler is created by reset, so reset must have run before dispose.
      this.selectionHandler.unregister();
      this.tree.dispose();
   }

   public Action getFileFilter()
   {
      return this.fileFilterBox.createApplyAction();
   }

   public List getSelectedItems()
   {
      return this.treeModel.getItems();
   }

   public void selectAll(final Collection items)
   {
      this.treeModel.setItems(items, true);
   }

   public void clearSelection()
   {
      this.treeModel.refresh();
   }

   public void setActionHandlers(final MenuFiller columns, final MenuFiller defaultColumns)
   {
      this.tree.addCommand(columns);
      this.treeModel.addListener(defaultColumns);
   }

   public void setFilter(@NotNull final Action action)
   {
      this.treeModel.runTask(action);
   }

   public void reset()
   {
      this.tree.resetSelection();
      // Nodes added to the panel after this call get the new synchronizer as their listener,
      // through the panel subclass.
      this.selectionHandler = new TreeTableSynchronizer(this);
   }

   public void setSelectionModel(final StateTrackingView sorter)
   {
      this.selectionHandler.setCallback(sorter);
   }

   public void setRunnable(final Runnable runnable)
   {
      this.treeModel.whenDone(runnable);
   }

   public void setEntry(final ReadOnlyVcsNode entry)
   {
      this.treeModel.addNode(entry);
   }

   @NotNull
   public List getSelectedNodes()
   {
      return this.treeModel.getSelectedItems();
   }

   @Nullable
   public ReadOnlyVcsNode getFirstSelectedNode()
   {
      final List selectedItems = this.treeModel.getSelectedItems();
      // An empty selection gives null instead of an exception from getFirst.
      return selectedItems.size() > 0 ? (ReadOnlyVcsNode) selectedItems.getFirst() : null;
   }

   public Set getExpandedSet()
   {
      return this.treeModel.getSelectedPaths();
   }

   public PanelBuilder createFilterPanel(final SearchField provider, final Composite composite)
   {
      final Control filterControl = this.buildFilter(provider, composite);
      // The filter is built first because buildTable hands the new filter box to the filter bar.
      final Control tableControl = this.buildTable(composite);

      final PanelBuilder viewer = PanelBuilder.ofComposite(composite);
      composite.setLayout(new ThreeControlLayout(tableControl, filterControl, viewer));
      return viewer;
   }

   public void setTreeModel(@NotNull final FileListModel treeModel)
   {
      this.treeModel = treeModel;
      // Rows of the model are matched by path, through an EntryLabelProvider built without undo
      // support.
      this.treeModel.setRowMapper(new EntryLabelProvider(this.model, false));
   }

   public void setListener(final PatternHistory listener)
   {
      this.fileFilterBox.setHistory(listener);
   }

   public void refreshTree()
   {
      this.tree.refresh();
   }

   @Nullable
   public RootVcsNode getCurrentNode()
   {
      final RepoNode treeNode = this.tree.getFocusedNode();
      if (treeNode == null)
         return null;
      // A directory row holds its entry; a repository node shows its model, and its root
      // directory row holds the root entry.
      final RepoNode row = treeNode.getValue() instanceof RootVcsNode ? treeNode : treeNode.getRepositoryRoot();
      return row != null ? row.getEntry() : null;
   }

   public void setSelection(final Set expandedSet)
   {
      this.tree.closeRepositories(expandedSet);
   }

   public List getVisibleNodes()
   {
      return this.tree.getNodes();
   }

   public Set getExpandedItems()
   {
      return this.tree.getSelectedNodes();
   }

   public Set getCheckedItems()
   {
      return this.tree.getTreeView().getExpandedNodes();
   }

   public void runLater(final Runnable runnable)
   {
      this.tree.postRunnable(runnable);
   }

   public LinkedHashSet getSelectedRoots()
   {
      return this.tree.getItemKeys();
   }

   /**
    * The scoped repositories of all repository models the tree has open.
    */
   public Set getSelectedRepositories()
   {
      final Set repositories = new HashSet();
      // Each open panel node is cast to WorkTreeModel and its repository keys are merged; the
      // HashSet drops keys that several models share.
      for (final WorkTreeModel model : (List<WorkTreeModel>) this.tree.getNodes())
      {
         repositories.addAll(model.getRepositoryKeys());
      }
      return repositories;
   }

   public void addSelectionListener(final NodeActionListener listener)
   {
      this.tree.addItem(listener);
   }

   public void removeSelectionListener(final NodeActionListener listener)
   {
      this.tree.removeItem(listener);
   }

   @Nullable
   public RepoNode findNode(final WorkTreeModel modelNode)
   {
      // The directory rows of a repository grow under its root directory row.
      final RepoNode node = this.tree.findEntry(modelNode);
      return node != null ? node.getRootDirectory() : null;
   }

   public void reloadTree()
   {
      DisplayManager.checkSwtThread();
      this.tree.reloadTree();
   }

   public void selectEntry(@NotNull final ReadOnlyVcsNode entry)
   {
      for (final RepoNode treeNode : (Set<RepoNode>) this.tree.getRootNodes())
      {
         // Roots whose collected path is null or empty are skipped.
         final List nodePaths = treeNode.collectPath(entry, new ArrayList());
         if (nodePaths != null && nodePaths.size() > 0)
         {
            // Starting from the first node of the path, a direct child whose path equals the
            // entry's path is preferred. This way the entry's own row is selected when one exists.
            RepoNode modelNode = (RepoNode) nodePaths.getFirst();
            for (final RepoNode node : (List<RepoNode>) modelNode.getChildren())
            {
               if (((RootVcsNode) node.getValue()).getPath2().equals(entry.getPath2()))
               {
                  modelNode = node;
                  break;
               }
            }
            this.tree.revealNode(modelNode);
            this.tree.selectNode(modelNode);
            this.collapseAll();
            return;
         }
      }
      // Throws BugException when no root yields a path to the entry.
      throw new BugException(entry + " not found");
   }

   public void selectEntryIfVisible(@NotNull final ReadOnlyVcsNode entry)
   {
      for (final RepoNode treeNode : (Set<RepoNode>) this.tree.getRootNodes())
      {
         final List nodePaths = treeNode.collectPath(entry, new ArrayList());
         // Unlike selectEntry, an empty path is not skipped here. The first node on the path whose
         // directory is clean is selected, rather than the entry's own row.
         if (nodePaths != null)
         {
            for (final RepoNode modelNode : (List<RepoNode>) nodePaths)
            {
               if (((RootVcsNode) modelNode.getValue()).isClean())
               {
                  this.tree.revealNode(modelNode);
                  this.tree.selectNode(modelNode);
                  this.collapseAll();
                  return;
               }
            }
         }
      }
      throw new BugException(entry + " not found");
   }

   public Set addRoots(final Set set)
   {
      return this.tree.setOpenRepositories(set);
   }

   public void focus(final Set items)
   {
      this.tree.selectItems(items);
   }

   public void addContextAction(final Action filter)
   {
      this.tree.scheduleTask(filter);
   }

   public void addDoubleClickHandler(final WorkTreeFrame handler)
   {
      this.tree.scheduleTaskWhen(new TreeDoubleClickAction(this, "tree-double-click", handler), false);
   }

   public void registerAction(final ControlLayout keyStroke, final Action action)
   {
      ShortcutDispatcher.register(action, keyStroke, this.tree.getControl());
   }

   public void collapseAll()
   {
      this.tree.collapseAll();
   }

   public TrackingRepoTreePanel getOwner()
   {
      return this.tree;
   }

   /**
    * Filters the collected folders by the matcher and keeps only those in the same repository as
    * the root's directory model. The second value of the pair tells whether any match was dropped
    * for being in another repository. Example: three matches, one of them from another repository,
    * give a two-element list and true. With no root, root directory or directory model, the result
    * is an empty list and false.
    */
   public Pair getMatchingEntries(final EntryMatcher matcher)
   {
      if (this.rootNode == null)
      {
         return new Pair(List.of(), false);
      }
      final RepoNode node = this.rootNode.getRepositoryRoot();
      if (node == null)
      {
         return new Pair(List.of(), false);
      }
      if (!(node.getValue() instanceof RootVcsNode modelNode))
      {
         return new Pair(List.of(), false);
      }

      final ScopedRepo model = modelNode.getRepository();
      final List matching = new ArrayList(this.collectedFolders.size());

      boolean hasScopeMismatch = false;

      for (final ReadOnlyVcsNode entry : (List<ReadOnlyVcsNode>) this.collectedFolders)
      {
         final ScopedRepo m = entry.getRepository();
         if (!matcher.doesMatch(entry.getKeyRef(), entry.getNameRef(), entry.getStatus()))
         {
            continue;
         }

         if (!Objects.equals(m, model))
         {
            hasScopeMismatch = true;

            continue;
         }
         matching.add(entry);

      }
      return new Pair(Collections.unmodifiableList(matching), hasScopeMismatch);
   }

   /**
    * Walks the tree from the root's repository directory and gathers the paths of changed entries
    * the matcher accepts. With no root, the result is an empty mutable set.
    */
   public Set getMatchingPaths(final EntryMatcher matcher)
   {
      final Set hiddenSet = new HashSet();
      if (this.rootNode == null)
      {
         return hiddenSet;
      }
      final RepoNode node = this.rootNode.getRepositoryRoot();
      if (node == null)
      {
         return hiddenSet;
      }

      this.collectMatching(node, matcher, hiddenSet);

      return hiddenSet;
   }

   /**
    * Paths of the selected file list items that belong to the repository of the root's directory
    * model. Items of other repositories are left out.
    */
   public Set getSelectedPaths()
   {
      if (this.rootNode == null)
      {
         return Set.of();
      }

      final RepoNode node = this.rootNode.getRepositoryRoot();
      if (node == null)
      {
         return Set.of();
      }

      if (!(node.getValue() instanceof RootVcsNode modelNode))
      {
         return Set.of();
      }

      final ScopedRepo model = modelNode.getRepository();
      final Set backgroundTasks = new HashSet();


      for (final ReadOnlyVcsNode entry : (List<ReadOnlyVcsNode>)this.treeModel.getSelectedItems())
      {
         if (Objects.equals(entry.getRepository(), model))
         {
            backgroundTasks.add(entry.getPath());
         }
      }
      return backgroundTasks;
   }

   private void collectMatching(final RepoNode node, final EntryMatcher matcher, final Set set)
   {
      for (final NodeInfo entry : (List<NodeInfo>) node.getEntries())
      {
         if (entry instanceof ReadOnlyVcsNode)
         {
            final ReadOnlyVcsNode treeNodeInfo = (ReadOnlyVcsNode)entry;

            // Entries with no status or an UNCHANGED status are skipped before the matcher is
            // asked.
            final IndexStatus status = treeNodeInfo.getKeyRef();
            if (status == null || status == IndexStatus.UNCHANGED || !matcher.doesMatch(status, treeNodeInfo.getNameRef(), treeNodeInfo.getStatus()))
            {
               continue;
            }

            set.add(treeNodeInfo.getPath());
         }
      }

      for (final RepoNode child : (List<RepoNode>) node.getChildren())
      {
         // Recursion goes only into directory children that are not clean and whose status is
         // TRACKED or MISSING. A child with any other status is skipped together with its whole
         // subtree.
         if (child.getValue() instanceof RootVcsNode modelNode && !modelNode.isClean())
         {
            final FileStatus value = modelNode.getKey2();
            if (value != FileStatus.TRACKED)
            {
               if (value != FileStatus.MISSING)
               {
                  continue;
               }
            }
            this.collectMatching(child, matcher, set);
         }
      }
   }

   private Control buildFilter(@NotNull final SearchField searchField, @NotNull final Composite parent)
   {
      final Pair autoCompletePane = searchField.createDecorated("File Filter", parent);
      // Once the search field is ready, the file list is refreshed, so setTreeModel must have run
      // by then.
      searchField.runWhenReady(() -> this.treeModel.refresh());

      this.fileFilterBox = new FileFilterBox(this, searchField, null);
      this.fileFilterBox.attachTo(((PanelBuilder)autoCompletePane.second));
      return (Control) autoCompletePane.first;
   }

   /**
    * Returns the input list itself when there is no filter; otherwise it returns a new list of the
    * items the predicate accepts.
    */
   private List filterList(final List items, @Nullable final Predicate filter)
   {
      if (filter == null)
      {
         return items;
      }
      final List result = new ArrayList(items.size());
      for (final ReadOnlyVcsNode item : (List<ReadOnlyVcsNode>) items)
      {
         if (filter.test(item))
         {
            result.add(item);
         }
      }
      return result;
   }

   private Control buildTable(@NotNull final Composite parent)
   {
      this.filterBar = new FilterTextBar(this, this.fileFilterBox, parent);
      return this.filterBar.getControl();
   }

   final void collectFiles()
   {
      // Fresh lists replace the old ones before the collector fills them, so each collection
      // starts empty instead of appending.
      this.collectedFiles = new ArrayList();
      this.collectedFolders = new ArrayList();


      this.rootNode = this.tree.getFilterRoot();
      // With the factory's collector, a null root gives a null result and leaves both lists empty.
      this.collectedResult = this.collector.collectFiles(this.rootNode, this.collectedFiles, this.collectedFolders);

      // The filter box refresh comes last, after all the snapshot fields are set.
      this.fileFilterBox.refreshWithoutNotify();
   }
}
