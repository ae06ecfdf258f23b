/*
 * Coordinates a directory tree and a files table that together show the changed files of one
 * revision selection. setFiles stores the new input and anchor; when the root changes it saves the
 * old root's tree and table selection into the FilterRegistry and looks up a saved one for the new
 * root. updateFiles then splits the changes into table entries and extras, applies the text filter
 * and updates the tree, and updateSelection narrows the table to the selected directory and
 * restores its selection. View toggles are persisted in Preferences and rerun updateFiles. The
 * widget fields filesTable, tree, sashForm and panel are not set by the constructor and must be
 * assigned before any method that uses them runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangedFilesPanel implements DisposalCondition, FileColumnSource {

	private static final Logger2 LOG = Log.getLogger( "log.files" );

	/**
	 * Fired when the anchor changes, and handed to the file view and file visibility toolbar
	 * actions.
	 */
	private final ChangeNotifier updateListeners = new ChangeNotifier();
	/**
	 * Fired by updateState and by real changes of tree focus in updateHasSelection; addListener
	 * registers here.
	 */
	private final ChangeNotifier selectionListeners = new ChangeNotifier();
	/**
	 * Fired by the three view toggle setters and passed to their toolbar actions.
	 */
	private final ChangeNotifier viewListeners = new ChangeNotifier();

	final DirectoryTree fileSelection;
	final UiState repository;
	final Preferences config;
	final boolean autoExpand;
	private final RowDecorator settings;
	final TreeStateFactory fileProvider;
	private final DateFormatProvider context;

	private final FileViewSettings fileTableModel;
	@NotNull
	private final FilterRegistry selectionCache;

	private LogChangedFilesUpdater refresher;
	/**
	 * Starts with a null root, so the first setFiles with a root saves nothing and only looks up a
	 * saved selection for the new root.
	 */
	private RevisionSelection fileInput = RevisionSelection.of( null );
	private boolean suspended;
	private FileFilterSpec viewState = FileFilterSpec.EMPTY;
	private boolean showDirectories;
	private boolean viewRecursive;
	private boolean viewUnchangedDirectories;
	SashPane sashForm;
	SelectablePanel filesTable;
	/**
	 * True only while updateFiles runs; a nested call fails its assertion.
	 */
	boolean updating;
	PatternSearchBase tree;
	PanelBuilder panel;
	@Nullable
	Predicate filter;
	FilterBar filterBar;
	private PanelContent toolbarConfigurer;
	/**
	 * Mirrors whether the directory tree had focus at the last updateHasSelection; selectFile
	 * clears it.
	 */
	private boolean hasSelection;
	/**
	 * Replaced by updateFiles; updateSelection only rewrites its status, which carries the
	 * selected directory path between rebuilds.
	 */
	ChangedFilesPanelState state = ChangedFilesPanelState.EMPTY;
	/**
	 * Null, WORKSPACE or a CommitHolder, as setFiles asserts.
	 */
	FileLocation anchor;

	public ChangedFilesPanel( @NotNull FilterRegistry selectionCache, @NotNull UiState repository, boolean autoExpand, @NotNull RowDecorator settings,
			@NotNull BooleanSupplier supplier, @NotNull TreeStateFactory fileProvider, @NotNull DateFormatProvider context ) {
		this.repository = repository;
		config = repository.getTreeState();
		this.autoExpand = autoExpand;
		this.settings = settings;
		this.fileProvider = fileProvider;
		this.selectionCache = selectionCache;
		this.context = context;
		// Changing a file visibility setting reruns updateFiles with no preferred file and no
		// saved selection.
		fileTableModel = new FileViewSettings( "git.log.", supplier, config, () -> updateFiles( (FileItem) null, (RepositoryFilter) null ) );
		fileSelection = new DirectoryTree( fileTableModel, TooltipSettings.ALWAYS );
		// Defaults: directories hidden, recursive listing on, unchanged directories shown in the
		// tree.
		showDirectories = config.getBoolean( "git.log.showDirectories", false );
		viewRecursive = config.getBoolean( "git.log.viewRecursive", true );
		viewUnchangedDirectories = config.getBoolean( "git.log.viewUnchangedDirectories", true );
	}

	@Override
	public boolean isDisposed() {
		return filesTable.isLoading();
	}

	@Override
	@NotNull
	public DateFormatProvider getInfo() {
		return context;
	}

	@Override
	@NotNull
	public FsPath getObjectId() {
		return state.status;
	}

	@Override
	@NotNull
	public RowDecorator getDetails() {
		return settings;
	}

	public void setRefresher( @NotNull LogChangedFilesUpdater refresher ) {
		this.refresher = refresher;
	}

	public FocusGroupPanel createFilesView( FocusGroup group, @NotNull DateFormatFactory formats ) {
		return new FilesViewImpl( this, "files", HistoryLabels.getFilesLabel(), group, formats );
	}

	public void initContextMenus( @NotNull ActionRegistryImpl actions, @NotNull ToolRegistry registry, @NotNull ActionContext3 context,
			@NotNull LogWindowSelection selection, PathConflictResolver resolver, ContentMerger merger, ShowChangesAction4 changes,
			@Nullable GitSettings settings ) {
		fileSelection.setMenuFiller( new FilesContextMenu( this, actions, registry, selection, merger, context ) );

		FileActionHandler handler = new FileActionHandler( selection, resolver, merger, changes, context, settings );
		filesTable.runTask( new FilesCommandAction( this, handler, actions ) );
		filesTable.setColumns( new ChangeNodeFactory( this, actions, registry, selection, merger, context ) );
	}

	@Nullable
	public ChangeStatusInfo getStatusInfo() {
		return viewState.getOwner();
	}

	public void setSuspended( boolean suspended ) {
		// Must run on the SWT thread; updateSuspended then enables or disables the tree and table.
		DisplayManager.checkSwtThread();
		this.suspended = suspended;
		updateSuspended();
	}

	void setFiles( @NotNull RevisionSelection input, @Nullable FileLocation location, @Nullable CommitHolder holder, @Nullable FileItem preferred ) {
		Assertions.assertTrue( location == null || location == FileLocation.WORKSPACE || location instanceof CommitHolder );
		// A holder combined with a location that is not a CommitHolder drops the anchor: holder
		// set with location WORKSPACE gives a null anchor, while a CommitHolder location, or any
		// location without a holder, is kept.
		FileLocation newAnchor = holder != null && !(location instanceof CommitHolder) ? null : location;

		LOG.debug(
				"Set " + input.changes.size() + " files (anchor=" + location + (newAnchor != location ? " (==>" + newAnchor + ")" : "") + ";preferredSelectionFile="
						+ preferred + ")" );
		FileLocation previous = anchor;
		RepositoryFilter filter = null;
		// Selections are saved and restored only when the root changes; within one root filter
		// stays null, so only preferred guides the new selection.
		if (!FilePath.isSameLocation( fileInput.root, input.root )) {
			if (fileInput.root != null) {
				Model model = fileSelection.getSelectedNode();
				// Stores the old change paths, the selected tree node's path, and the paths of the
				// table's and tree's current selections under the old root.
				selectionCache.setFilter( fileInput.root, new RepositoryFilter( mapToPaths( fileInput.changes ), model != null ? model.getPath() : null,
						new HashSet( mapToPaths( filesTable.getChildren() ) ), new HashSet( mapToPaths( fileSelection.getSelectedNodes() ) ) ) );
			}

			if (input.root != null) {
				filter = selectionCache.getFilter( input.root );
			}
		}

		fileInput = input;
		// A new input always clears suspension before the widgets are re-enabled and rebuilt.
		suspended = false;
		anchor = newAnchor;
		updateSuspended();
		updateFiles( preferred, filter );
		filesTable.clearSelection();
		if (location == null) {
			// Without a location the search tree loses its pattern history.
			tree.setHistory( (PatternHistory) null );
		}

		// Listeners and the toolbar layout are refreshed only when the anchor really changes, for
		// example from WORKSPACE to a commit.
		if (!Objects.equals( previous, newAnchor )) {
			updateListeners.fireChanged( this );
			updateLayout();
		}
	}

	public void refresh() {
		refresher.cancel();
	}

	/**
	 * Must run before updateLayout, which builds the toolbar from the configurer stored here; the
	 * actions are created now but added only when that lambda runs.
	 */
	public void buildToolbar( FilesViewImpl host ) {
		Action fileViewActions;
		if (filesTable instanceof LogFilesPanel) {
			LogFilesPanel l = (LogFilesPanel) filesTable;
			// Only a LogFilesPanel table contributes the file view action.
			fileViewActions = l.createFileView( updateListeners );
		}
		else {
			fileViewActions = null;
		}

		// The visibility actions report through updateListeners, while the directory actions below
		// use viewListeners.
		Action unchanged = FileVisibilityAction.unchangedFiles( this, fileTableModel, updateListeners );
		Action unversioned = FileVisibilityAction.unversionedFiles( this, fileTableModel, updateListeners );
		Action ignored = FileVisibilityAction.ignoredFiles( this, fileTableModel, updateListeners );
		Action unchangedBase = FileVisibilityAction.assumeUnchangedFiles( this, fileTableModel, updateListeners );
		Action skipWorktree = FileVisibilityAction.skippedFiles( this, fileTableModel, updateListeners );
		Action renamed = FileVisibilityAction.renameSourceFiles( this, fileTableModel, updateListeners );
		ShowDirectoriesAction showDirectories = new ShowDirectoriesAction( this, this.viewListeners );
		SubdirectoryFilesAction containedFiles = new SubdirectoryFilesAction( this, this.viewListeners );
		ShowUnchangedDirectoriesAction showUnchangedDirectories = new ShowUnchangedDirectoriesAction( this, this.viewListeners );
		this.toolbarConfigurer = ( content ) -> {
			if (fileViewActions != null) {
				content.add( fileViewActions );
			}

			content.addSeparator( false );
			content.add( showDirectories );
			content.add( containedFiles );
			content.addSeparator( false );
			content.add( unchanged );
			content.add( unversioned );
			content.add( ignored );
			content.add( unchangedBase );
			content.add( skipWorktree );
			content.add( renamed );
			content.addOptions( ( group ) -> {
				group.add( showUnchangedDirectories );
			} );
		};
	}

	public void updateLayout() {
		// Uses the configurer stored by buildToolbar, then lays out the control three levels above
		// the panel, not only the panel itself.
		this.panel.buildDeferred( this.toolbarConfigurer );
		this.panel.getControl().requestLayout();
		this.panel.getControl().getParent().getParent().getParent().layout();
	}

	public void setTreeModel( PatternHistory value ) {
		this.tree.setHistory( value );
		// With autoExpand the last pattern is restored right after the history is swapped in.
		if (this.autoExpand) {
			this.tree.restoreLastPattern();
		}

	}

	public boolean isShowDirectories() {
		return showDirectories;
	}

	public void setShowDirectories( boolean value ) {
		if (this.showDirectories == value) {
			return;
		}

		this.showDirectories = value;
		this.config.putBoolean( "git.log.showDirectories", value );
		viewListeners.fireChanged( this );
		updateFiles( (FileItem) null, (RepositoryFilter) null );
		// Unlike the other two toggles, this one also shows or hides the tree through updateSash.
		updateSash();
	}

	public boolean isViewRecursive() {
		return viewRecursive;
	}

	public void setViewRecursive( boolean value ) {
		if (this.viewRecursive == value) {
			return;
		}

		this.viewRecursive = value;
		this.config.putBoolean( "git.log.viewRecursive", value );
		viewListeners.fireChanged( this );
		this.updateFiles( (FileItem) null, (RepositoryFilter) null );
	}

	public boolean isViewUnchangedDirectories() {
		return this.viewUnchangedDirectories;
	}

	public void setViewUnchangedDirectories( boolean value ) {
		if (this.viewUnchangedDirectories == value) {
			return;
		}

		this.viewUnchangedDirectories = value;
		this.config.putBoolean( "git.log.viewUnchangedDirectories", value );
		viewListeners.fireChanged( this );
		this.updateFiles( (FileItem) null, (RepositoryFilter) null );
	}

	public Action getApplyAction() {
		return this.tree.createApplyAction();
	}

	/**
	 * Collects path sets from entries the work-tree matcher accepts, each entry adding its path
	 * plus any rename source path: included from the extras with a real change, the table
	 * selection sorted by index status, and paths from every table child.
	 */
	public ViewState2 buildSelectionState( @Nullable RepositoryInfo repository ) {
		if (repository == null) {
			return ViewState2.EMPTY;
		}

		Set<String> included = new HashSet<>();

		this.forEachMatching( state.extras, (Consumer<RevisionFileEntry>) ( entry ) -> {
			IndexStatus keyStatus = entry.getKeyRef();
			if (keyStatus != null && keyStatus != IndexStatus.UNCHANGED) {
				this.addRelatedPaths( entry, included );
			}

		} );

		Set<String> selected = new HashSet();
		Set<String> selectedUnchanged = new HashSet();
		Set<String> all = new HashSet<>();

		this.forEachMatching( this.filesTable.getSelection(), (Consumer<RevisionFileEntry>) ( entry ) -> {
			IndexStatus keyStatus = entry.getKeyRef();
			// No key status goes to selected, UNCHANGED to both selected and selectedUnchanged,
			// every other status to all.
			if (keyStatus == null) {
				this.addRelatedPaths( entry, selected );
			} else if (keyStatus == IndexStatus.UNCHANGED) {
				this.addRelatedPaths( entry, selected );
				this.addRelatedPaths( entry, selectedUnchanged );
			} else {
				this.addRelatedPaths( entry, all );
			}

		} );

		Set<String> paths = new HashSet();
		Iterator iterator = this.filesTable.getChildren().iterator();

		while (iterator.hasNext()) {
			FileItem item = (FileItem) iterator.next();
			if (item instanceof RevisionFileEntry) {
				RevisionFileEntry e = (RevisionFileEntry) item;
				this.addRelatedPaths( e, paths );
			}
		}

		// The flag is true when the changed selected paths equal included, for example both {a,
		// b}; a null repository yields EMPTY before any of this.
		return new ViewState2( repository, included, selected, selectedUnchanged, paths, all.equals( included ), false );
	}

	public void reloadFiles() {
		this.filesTable.clearSelection();
	}

	public void addListener( @NotNull ChangeListener2 listener ) {
		selectionListeners.addListener( listener );
	}

	@Nullable
	public Model getFileSelection() {
		// A directory is reported only while directories are shown and the tree had focus at the
		// last updateHasSelection.
		return this.showDirectories && this.hasSelection ? this.fileSelection.getSelectedNode() : null;
	}

	@NotNull
	public List getFiles( boolean selectedOnly ) {
		// Only with directories shown, the tree focused and selectedOnly set is the list empty;
		// otherwise it is the items captured by the last updateState.
		if (!this.showDirectories || !this.hasSelection || !selectedOnly) {
			return this.viewState.getItems();
		} else {
			return Collections.emptyList();
		}
	}

	@Nullable
	public FileItem getFocusedFile( boolean ignoreSingleSelection ) {
		// Null only when directories are shown, the tree has focus and ignoreSingleSelection is
		// set.
		return !this.showDirectories || !this.hasSelection || !ignoreSingleSelection ? this.filesTable.getCurrentItem() : null;
	}

	public int getFileCount() {
		return this.filesTable.getItemCount();
	}

	public List getVisibleFiles() {
		return this.filesTable.getRows();
	}

	public void selectFile( FileItem fileItem ) {
		this.filesTable.selectItem( fileItem );
		// Selecting a table file moves the selection away from the tree, so the flag is cleared
		// and the table's listeners are told.
		if (this.hasSelection) {
			this.hasSelection = false;
			this.filesTable.notifyListeners();
		}

	}

	public ResetScope getMode() {
		return this.viewState.getMode();
	}

	public Supplier getIconSupplier() {
		return () -> {
			// Any table other than a LogFilesPanel, or a mode other than index or wt, yields no
			// diff mode.
			if (this.filesTable instanceof LogFilesPanel) {
				LogFilesPanel panel = (LogFilesPanel) this.filesTable;
				ResetScope mode = panel.getMode();
				if (mode == ResetScope.index) {
					return DiffMode.HEAD_VS_INDEX;
				}

				if (mode == ResetScope.wt) {
					return DiffMode.INDEX_VS_WORKING_TREE;
				}
			}

			return null;
		};
	}

	public FileLocation getAnchor() {
		return this.anchor;
	}

	@Nullable
	public Sha1Digest getAnchorRevision() {
		return this.anchor instanceof CommitHolder ? ((CommitHolder) this.anchor).getCommitId() : null;
	}

	/**
	 * Rebuilds viewState from the table's current children and fires selectionListeners. In the
	 * workspace the table's mode replaces the stored one. With exactly one child the previous
	 * owner is kept only if that item was already among the items and the owner's kind and mode
	 * still match the anchor and the mode resolved for the item; otherwise a new owner is built
	 * from the item. Zero or several children give no owner.
	 */
	final void updateState() {
		List<FileItem> fileItems = this.filesTable.getChildren();
		ResetScope newMode = this.viewState.getMode();
		if (this.anchor == FileLocation.WORKSPACE) {
			newMode = this.filesTable.getMode();
		}

		ChangeStatusInfo selection = this.viewState.getOwner();
		FileItem fileItem;
		if (fileItems.size() == 1) {
			fileItem = fileItems.iterator().next();
			ResetScope expectedMode = ChangeStatusInfo.resolveMode( fileItem, newMode );
			if (!this.viewState.getItems().contains( fileItem ) || selection == null || selection.getKind() != this.anchor || selection.getMode() != expectedMode) {
				selection = ChangeStatusInfo.fromEntry( fileItem, newMode );
			}
		} else {
			selection = null;
		}

		this.viewState = new FileFilterSpec( fileItems, selection, newMode );
		this.selectionListeners.fireChanged( this );
	}

	/**
	 * Fires only when the tree's focus state actually flips.
	 */
	final void updateHasSelection() {
		boolean focus = this.fileSelection.hasFocus();
		if (this.hasSelection != focus) {
			this.hasSelection = focus;
			this.selectionListeners.fireChanged( this );
		}

	}

	/**
	 * Picks the default selection, splits the input into entries and extras, applies the text
	 * filter, updates the tree, replaces state and hands the default paths to updateSelection.
	 */
	private void updateFiles( @Nullable FileItem preferred, @Nullable RepositoryFilter saved ) {
		if (this.fileInput != null) {
			Assertions.assertTrue( !this.updating );
			this.updating = true;

			try {
				LOG.debug( "Update files (preferredSelection=" + preferred + ")" );
				FsPath defaultPath = null;
				Set<FsPath> defaultPaths;
				Set<FsPath> excludedPaths;
				// A saved selection is reused only when its path list equals the current change
				// paths in the same order; otherwise a preferred file is selected alone, or
				// nothing is requested.
				if (saved != null && saved.items.equals( mapToPaths( this.fileInput.changes ) )) {
					defaultPaths = new HashSet( saved.selectedKeys );
					defaultPath = saved.status;
					excludedPaths = saved.excluded;
				} else if (preferred != null) {
					defaultPaths = Collections.singleton( preferred.getPath() );
					excludedPaths = Collections.emptySet();
				} else {
					defaultPaths = null;
					excludedPaths = Collections.emptySet();
				}

				List<FileItem> filtered = new ArrayList();
				List<FileItem> extras = new ArrayList();
				List<FileItem> allFiles = this.fileInput.changes;
				HiddenFilesInfo hiddenFilesInfo;
				// In the workspace the settings model splits the files and counts what it hides;
				// for a commit every file is an extra and the loop keeps only what the settings
				// show.
				if (this.anchor == FileLocation.WORKSPACE) {
					hiddenFilesInfo = this.fileTableModel.filter( new ArrayList( allFiles ), filtered, extras );
				} else {
					extras.addAll( allFiles );
					boolean renameSources = this.fileTableModel.isRenameSources();
					boolean unchanged = this.fileTableModel.isUnchanged();

					for (FileItem item : allFiles) {
						BaseCommitNode file = (BaseCommitNode) item;
						FileChangeStatus type = file.getRefs();
						if (type == FileChangeStatus.DELETED) {
							RenameInfo diff = file.getParent();
							Assertions.assertTrue( diff == null || item.getPath().equals( diff.getOldPath() ) );
							// A deleted file that is a rename source, with non-null rename info,
							// is hidden unless rename sources are shown; plain deletions stay.
							boolean isRename = renameSources || diff == null;
							if (!isRename) {
								continue;
							}
						}

						if (type != FileChangeStatus.UNCHANGED || unchanged) {
							filtered.add( item );
						}
					}

					// Example: 10 files with 2 unchanged hidden and 1 rename source hidden give a
					// middle count of 3.
					hiddenFilesInfo = HiddenFilesInfo.of( 0, allFiles.size() - filtered.size(), 0 );
				}

				Set<FileItem> extrasSet = new HashSet();
				List entries;
				// Matching entries come first; matching extras not already matched are appended
				// and go into extrasSet only when the entries had a match. Example: entries {a}
				// with a matching and extras {a, b} with b matching give [a, b] and extrasSet {b};
				// if a does not match, [b] and an empty extrasSet.
				if (this.filter != null) {
					Set<FileItem> matched = new HashSet();
					entries = new ArrayList();
					Iterator iterator = filtered.iterator();

					FileItem item;
					while (iterator.hasNext()) {
						item = (FileItem) iterator.next();
						if (this.filter.test( item )) {
							entries.add( item );
							matched.add( item );
						}
					}

					boolean hasMatches = entries.size() > 0;
					iterator = extras.iterator();

					while (iterator.hasNext()) {
						item = (FileItem) iterator.next();
						if (!matched.contains( item ) && this.filter.test( item )) {
							entries.add( item );
							if (hasMatches) {
								extrasSet.add( item );
							}
						}
					}
				} else {
					entries = filtered;
				}

				// With unchanged directories shown the tree receives every file, not only the
				// filtered entries.
				this.fileSelection.update( this.viewUnchangedDirectories ? allFiles : entries, this.fileInput.labels, defaultPath, excludedPaths,
						this.filter != null, this.anchor );
				// The previous status is carried over; updateSelection recomputes it right after.
				this.state = new ChangedFilesPanelState( this.anchor, this.state.status, hiddenFilesInfo, extras.size(), extrasSet, entries, allFiles );
				this.updateSelection( defaultPaths );
				return;
			} finally {
				// Reset even when filtering throws, so later updates do not fail the re-entry
				// assertion.
				this.updating = false;
			}
		}
	}

	/**
	 * Reloads the table with the files of the selected directory and rebuilds its selection. A
	 * non-null set of paths wins only if every path in it is visible; otherwise rows whose paths
	 * were selected before the reload are reselected.
	 */
	void updateSelection( @Nullable Set set ) {
		Set<FsPath> previousPaths = new HashSet();
		// Rows and selection are captured before the reload replaces them.
		List<FileItem> allFiles = new ArrayList(this.filesTable.getRows());
		FileLocation prevAnchor = this.state.mode;
		Set<FileItem> currentSelection = new HashSet(this.filesTable.getChildren());
		Iterator iterator = currentSelection.iterator();

		FileItem item;
		while(iterator.hasNext()) {
			item = (FileItem)iterator.next();
			previousPaths.add(item.getPath());
		}

		LOG.debug("  ... current selection: " + previousPaths);
		FsPath prevStatus = this.state.status;
		// Without the directory view the filter is the root, so every entry is listed.
		this.state.status = this.showDirectories ? this.computeFilterFromSelection() : FsPath.ROOT;
		List visibleFiles;
		// Non-recursive listing keeps only direct children: with status src, src/A.java is listed
		// but src/x/B.java is not.
		if (!this.viewRecursive && this.showDirectories) {
			visibleFiles = new ArrayList();
			iterator = this.state.entries.iterator();

			while(iterator.hasNext()) {
				FileItem file = (FileItem)iterator.next();
				if (this.state.status.equals(file.getPath().requireParent())) {
					visibleFiles.add(file);
				}
			}
		} else if (this.state.status.isRoot()) {
			visibleFiles = this.state.entries;
		} else {
			visibleFiles = new ArrayList();
			iterator = this.state.entries.iterator();

			while(iterator.hasNext()) {
				item = (FileItem)iterator.next();
				if (this.state.status.isStrictlyUnder(item.getPath())) {
					visibleFiles.add(item);
				}
			}
		}

		// The first row is selected when paths were requested or the table has focus;
		// showCommitted marks that the selected directory changed.
		boolean selectFirst = set != null && set.size() > 0 || this.filesTable.hasFocus();
		boolean showCommitted = !Objects.equals(this.state.status, prevStatus);
		int changeCount = this.fileInput != null ? this.fileInput.changes.size() : 0;
		// The no-match message is given only when the input has changes, so an empty input shows
		// none.
		this.filesTable.reload(visibleFiles, this.state.flags, this.anchor != FileLocation.WORKSPACE, showCommitted, changeCount > 0 ? "No file matches the filter." : null);
		Set<FileItem> previousSelection = new HashSet(this.filesTable.getChildren());
		if (set != null && (new HashSet(mapToPaths(visibleFiles))).containsAll(set)) {
			iterator = visibleFiles.iterator();

			while(iterator.hasNext()) {
				item = (FileItem)iterator.next();
				if (set.contains(item.getPath())) {
					previousSelection.add(item);
				}
			}
		} else {
			List<FileItem> rows = this.filesTable.getRows();
			iterator = rows.iterator();

			while(iterator.hasNext()) {
				item = (FileItem)iterator.next();
				if (previousPaths.contains(item.getPath())) {
					previousSelection.add(item);
				}
			}

			// the previously selected files are gone: select the file after them, or else the one before
			if (previousPaths.size() > 0 && previousSelection.isEmpty() && this.state.mode == prevAnchor && this.state.mode == FileLocation.WORKSPACE) {
				FileItem nextCandidate = null;
				FileItem prevCandidate = null;
				boolean foundCurrent = false;
				Iterator candidates = allFiles.iterator();

				// Example: rows a, b, c, d with b selected picks c; with d selected no row
				// follows, and c, the last unselected row before it, is picked.
				while(candidates.hasNext()) {
					FileItem candidate = (FileItem)candidates.next();
					if (currentSelection.contains(candidate)) {
						foundCurrent = true;
						continue;
					} else if (foundCurrent) {
						nextCandidate = candidate;
						break;
					}

					prevCandidate = candidate;
				}

				FsPath relativePath = nextCandidate != null ? nextCandidate.getPath() : (prevCandidate != null ? prevCandidate.getPath() : null);
				if (relativePath != null) {
					// The candidate is looked up by path among the reloaded rows; if it is gone,
					// nothing is added.
					Iterator rowIterator = rows.iterator();

					while(rowIterator.hasNext()) {
						FileItem row = (FileItem)rowIterator.next();
						if (relativePath.equals(row.getPath())) {
							previousSelection.add(row);
							break;
						}
					}
				}
			}
		}

		LOG.debug("  ... files to select: " + previousSelection);
		this.filesTable.setSelection(previousSelection, selectFirst);
		if (this.filterBar != null) {
			this.filterBar.update(this.state.owner, this.state.depth);
		}

	}

	/**
	 * Path of the selected tree node, or the root when none is selected.
	 */
	final FsPath computeFilterFromSelection() {
		Model selectedNode = this.fileSelection.getSelectedNode();
		return selectedNode != null ? selectedNode.getPath() : FsPath.ROOT;
	}

	/**
	 * Flips the sash when its shape no longer fits: taller than wide turns 256 into 512 with the
	 * Vertical weight keys, wider or square turns 512 into 256 with the Horizontal keys, and an
	 * unchanged orientation rereads its own keys. Weights default to 200 and 400 and are applied
	 * only when they differ; at least two current weights are expected.
	 */
	final void updateSash() {
		Point size = this.sashForm.getSize();
		int[] weights = this.sashForm.getWeights();
		int w0 = weights[0];
		int w1 = weights[1];
		int currOrientation = this.sashForm.getOrientation();
		// True when no control is maximized, that is when the tree shows beside the table.
		boolean currValue = this.sashForm.getMaximizedControl() == null;
		int newOrientation = currOrientation;

		int w1New;
		int w0New;
		if (size.x < size.y && currOrientation == 256) {
			newOrientation = 512;
			w0New = this.config.getInt( "git.log.files.treeSashWeightVertical", 200 );
			w1New = this.config.getInt( "git.log.files.tableSashWeightVertical", 400 );
		} else if (size.x >= size.y && currOrientation == 512) {
			newOrientation = 256;
			w0New = this.config.getInt( "git.log.files.treeSashWeightHorizontal", 200 );
			w1New = this.config.getInt( "git.log.files.tableSashWeightHorizontal", 400 );
		} else if (currOrientation == 512) {
			w0New = this.config.getInt( "git.log.files.treeSashWeightVertical", 200 );
			w1New = this.config.getInt( "git.log.files.tableSashWeightVertical", 400 );
		} else {
			Assertions.assertTrue( currOrientation == 256 );
			w0New = this.config.getInt( "git.log.files.treeSashWeightHorizontal", 200 );
			w1New = this.config.getInt( "git.log.files.tableSashWeightHorizontal", 400 );
		}

		if (newOrientation != currOrientation) {
			this.sashForm.setOrientation( newOrientation );
		}

		if (w0New != w0 || w1New != w1) {
			this.sashForm.setWeights( new int[] { w0New, w1New } );
		}

		// When the tree's visibility disagrees with showDirectories the table is maximized or
		// restored; if the tree being hidden had focus, the table is refreshed.
		if (this.showDirectories != currValue) {
			boolean selectionFocus = this.fileSelection.hasFocus();
			this.sashForm.setMaximizedControl( this.showDirectories ? null : this.filesTable.getControl() );
			if (!this.showDirectories && selectionFocus) {
				this.filesTable.refresh();
			}

			this.fileSelection.getControl().setVisible( this.showDirectories );
			this.sashForm.layout( false );
		}

	}

	private void updateSuspended() {
		// The tree is disabled only while suspended and empty and enabled only while active and
		// not empty; other cases keep its state, whereas the table always follows suspension.
		if (this.suspended == this.fileSelection.isEmpty()) {
			this.fileSelection.setEnabled( !this.suspended );
		}

		this.filesTable.setEnabledState( !this.suspended );
	}

	/**
	 * Adds the entry's path and, for a rename, its old path, so both names are counted.
	 */
	private void addRelatedPaths( RevisionFileEntry e, Set output ) {
		output.add( e.getPath() );
		Target target = e.getLink();
		RenameInfo renameInfo = target != null ? target.getTarget() : null;
		if (renameInfo != null) {
			output.add( renameInfo.getOldPath() );
		}

	}

	/**
	 * Applies fn to each leading RevisionFileEntry that the work-tree matcher accepts by key, name
	 * and status.
	 */
	private void forEachMatching( List entries, Consumer fn ) {
		EntryMatcher matcher = WorkTreeCommitAction.refreshView();
		for (FileItem item : (List<FileItem>) entries) {
			// stops at the first item that is no commit entry
			if (!(item instanceof RevisionFileEntry)) {
				break;
			}

			RevisionFileEntry entry = (RevisionFileEntry) item;
			if (matcher.doesMatch( entry.getKeyRef(), entry.getNameRef(), entry.getStatus() )) {
				fn.accept( entry );
			}
		}
	}

	/**
	 * Casts each element to FileEntry and returns their file refs in iteration order, duplicates
	 * kept; any other element type throws ClassCastException.
	 */
	private static List mapToPaths( Collection entries ) {
		List paths = new ArrayList();
		Iterator iterator = entries.iterator();

		while (iterator.hasNext()) {
			FileEntry item = (FileEntry) iterator.next();
			paths.add( item.getFileRef() );
		}

		return paths;
	}
}
