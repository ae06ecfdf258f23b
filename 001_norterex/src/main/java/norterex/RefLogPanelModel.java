/*
 * Model behind a commit-log graph panel. It owns a CommitGraphController and forwards many queries
 * and commands to it, while keeping its own style, show-all-refs flag, cursor visibility and an
 * anchor derived from the repository head. Style, show-all-refs and selection updates all flow
 * through applySelection. That method rebuilds the anchor when the head id differs, then hands the
 * graph, flag and style to the controller's setSelection. Separate notifiers announce style,
 * branch, selection and anchor changes, while content listeners hear view changes and cursor
 * toggles. initGraphHandle must run before setContextMenu, which uses graphHandle.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefLogPanelModel implements DisposalCondition, AnchorSource {
	/**
	 * Read once when the class loads. A later change to the preference affects neither this value
	 * nor drawerFactory.
	 */
	private static final boolean aheadBehindAsText = new BranchDisplayPrefs ().getValueSynchronized ();
	/**
	 * The constructor passes its own drawerFactory parameter to the controller, not this static
	 * one.
	 */
	public static final DrawerFactory drawerFactory = DrawerFactory.createFactory (aheadBehindAsText);
	/**
	 * Ends in "subtreeLog" or "rootLog" depending on shortAuthor. The toggle from
	 * createShowOnlySelectedAction uses the same key.
	 */
	private final String showAllRefsKey;
	private final Preferences settings;
	/**
	 * Kept in add order with duplicates allowed, so a listener added twice is called twice by
	 * notifyContentChanged.
	 */
	private final List <ContentChangeListener> contentListeners = new ArrayList <> ();
	/**
	 * Fired by setStyle with this model as the value.
	 */
	private final ChangeNotifier changeEvents = new ChangeNotifier ();
	/**
	 * Fired by setShowAllRefs, but not by updateSelection.
	 */
	private final ChangeNotifier branchChangeEvents = new ChangeNotifier ();
	/**
	 * Fired by updateSelection unless applySelection returns notSet.
	 */
	private final ChangeNotifier selectionEvents = new ChangeNotifier ();
	private final CursorManager logGraph;
	/**
	 * Layer of logGraph that setCursorActive switches on and off.
	 */
	private final CursorRequest graphProgress;
	/**
	 * The style given at construction. setStyle and updateSelection replace style but never this
	 * field.
	 */
	private final CommitSelectionListener initialStyle;
	/**
	 * Fired by setAnchor with the new anchor, not this model, as the value.
	 */
	private final ChangeNotifier anchorEvents = new ChangeNotifier ();
	private final CommitGraphController graphView;
	private final AuthorColumn logRepository;
	private CommitSelectionListener style;
	private boolean showAllRefs;
	/**
	 * Read and written under this model's monitor in setCursorActive, so repeated calls with the
	 * same value return early.
	 */
	private boolean visible;
	/**
	 * Starts empty. It is replaced by setAnchor, or directly by applySelection when the head id
	 * changes.
	 */
	private RefPairList anchor = RefPairList.EMPTY;
	/**
	 * Null until initGraphHandle runs.
	 */
	private GraphLinkMenu graphHandle;

	public RefLogPanelModel (final boolean shortAuthor, @NotNull final DateFormatFactory dateFormats,
			@NotNull final RowDecorator rowDecorator, @NotNull final GraphRefColors refColors,
			@NotNull final CommitSelectionListener style, @NotNull final Preferences settings,
			@NotNull final GravatarCache gravatarCache, @NotNull final StatLogger statLogger,
			@NotNull final DrawerFactory drawerFactory, final boolean showIconColumn,
			final boolean mnemonics, @NotNull final CommitRevealer commitRevealer,
			@Nullable final CommitSink commitSink) {
		super ();
		this.settings = settings;
		logGraph = new CursorManager ("logGraph");
		graphProgress = logGraph.createLayer (3, 200, "graphProgress");
		// style and initialStyle start as the same object.
		initialStyle = (this.style = style);
		logRepository = new AuthorColumn (dateFormats, "log.git", settings, gravatarCache);
		// For example, shortAuthor true gives "log.dvcs.showAllRefs.subtreeLog".
		showAllRefsKey = "log.dvcs.showAllRefs." + (shortAuthor ? "subtreeLog" : "rootLog");
		// The controller receives the initial style here. Later style changes reach it only
		// through applySelection's setSelection call.
		graphView = new CommitGraphController (shortAuthor, dateFormats, rowDecorator, refColors, style, statLogger, drawerFactory,
				showIconColumn, mnemonics, logRepository, commitRevealer, commitSink);
		// With no stored value, the root log (shortAuthor false) shows all refs and the subtree
		// log does not.
		showAllRefs = settings.getBoolean (showAllRefsKey, !shortAuthor);
	}

	@NotNull
	public List <RefNodeInfo> getAnchors () {
		return anchor.getRefs ();
	}

	public final boolean isDisposed () {
		return graphView.isDisposed ();
	}

	public CommitGraphController getGraphView () {
		return graphView;
	}

	@NotNull
	public CommitSelectionListener getStyle () {
		return style;
	}

	public void setStyle (@NotNull final CommitSelectionListener style) {
		// Compares by identity, not equals, so an equal but distinct style still causes a reapply
		// and an event.
		if (style == this.style) {
			return;
		}
		this.style = style;
		// Reapplies the current graph with no snapshot, no forced set and no updatable, so the
		// controller receives the new style.
		applySelection (graphView.getSelection(), null, false, null);
		changeEvents.fireChanged (this);
	}

	@NotNull
	public final CommitSelectionListener getInitialStyle () {
		return initialStyle;
	}

	public void reloadGraph () {
		graphView.resetGraph();
	}

	@NotNull
	public RefPairList getAnchor () {
		return anchor;
	}

	public void setAnchor (@NotNull final RefPairList anchor) {
		// Uses Objects.equals, so an equal anchor fires nothing. Otherwise listeners hear the new
		// anchor before updateContent invalidates the graph.
		if (Objects.equals (anchor, this.anchor)) {
			return;
		}
		this.anchor = anchor;
		anchorEvents.fireChanged (anchor);
		updateContent ();
	}

	public final void addContentListener (@NotNull final ContentChangeListener listener) {
		contentListeners.add (listener);
	}

	public void addAnchorListener (@NotNull final ChangeListener2 listener) {
		anchorEvents.addListener (listener);
	}

	public void setContextMenu (final PopupMenuFiller filler) {
		// graphHandle is null until initGraphHandle runs, so calling this earlier throws
		// NullPointerException.
		graphHandle.setDelegate (filler);
	}

	/**
	 * Searches in three stages. A loaded commit whose branch rows hold the ref is selected and
	 * revealed. Failing that, and only with a listener, the ref index is scanned and the listener
	 * gets the commit id in SET mode. Otherwise an info message names the ref.
	 */
	public void revealRef (@NotNull final CommitRef3 ref, @Nullable final RevelationListener listener,
			@NotNull final ShellScope context) {
		final CommitGraph graph = graphView.getSelection();
		// With no graph, returns without showing any message.
		if (graph == null) {
			return;
		}
		for (final CommitNode commit : listCommits ()) {
			for (final BranchRow row : (List <BranchRow>) commit.getBranchRows ()) {
				if (row.getRef ().equals (ref)) {
					selectCommit (commit);
					return;
				}
			}
		}
		if (listener != null) {
			// Maps each commit id to the refs on it. Keys are scanned until one's ref collection
			// contains the ref.
			final MultiMap <Sha1Digest, CommitRef3> refMap = graph.getRefSnapshot ().getRefIndex ();
			final Iterator <Sha1Digest> keyIterator = refMap.keys ().iterator ();
			while (keyIterator.hasNext ()) {
				final Sha1Digest commitId = keyIterator.next ();
				if (refMap.get (commitId).contains (ref)) {
					listener.onRevealed (new Revelation (commitId, RefAnchor.of (ref), RefSelectionMode.SET));
					return;
				}
			}
		}
		// Reached when the ref is not on a loaded row and either there is no listener or the index
		// lacks it.
		MessageDialogs.showInfoLater ("sgLogGraphTableRefNotFound", "Ref not found",
				"Ref \'" + ref.getName () + "\' isn\'t known in the graph.", null, false, context);
	}

	public void setPendingKeys (@NotNull final Set keys) {
		graphView.setPendingSelection (keys);
	}

	public void setSelectedRefs (@NotNull final Set <Sha1Digest> set) {
		graphView.setSelectedRefs (set);
	}

	@NotNull
	public final List <CommitNode> getSelectedCommits () {
		return listSelectedCommits ();
	}

	public final List <CommitNode> listCommits () {
		return graphView.getCommits();
	}

	public final GraphView getGraphViewComponent () {
		return graphView.getGraphView ();
	}

	public final void setCursorActive (final boolean visible) {
		// Only the check-and-set of the flag is synchronized. The layer toggle and listener
		// notification run outside the lock, and only when the value actually changed.
		synchronized (this) {
			if (this.visible == visible) {
				return;
			}
			this.visible = visible;
		}
		graphProgress.setActive (visible);
		DisplayManager.syncExec (() -> notifyContentChanged (), this);
	}

	public final boolean hasRepository () {
		return graphView.getSelection() != null;
	}

	@Nullable
	public final CommitGraph getGraphSelection () {
		return graphView.getSelection();
	}

	public final SetState updateSelection (@Nullable final CommitGraph graph, @Nullable final ViewSnapshot snapshot,
			final boolean forceSet, final boolean showAllRefs, @Nullable final CommitSelectionListener newStyle,
			@Nullable final Updatable updatable) {
		// Unlike setShowAllRefs, this stores the flag without comparing it or firing
		// branchChangeEvents.
		this.showAllRefs = showAllRefs;
		// A null newStyle keeps the current style.
		style = ((newStyle != null) ? newStyle : style);
		final SetState state = applySelection (graph, snapshot, forceSet, updatable);
		if (state != SetState.notSet) {
			selectionEvents.fireChanged (this);
		}
		return state;
	}

	@Nullable
	public final RefNodeInfo getSingleRef () {
		final List <CommitNode> commits = getSelectedCommits ();
		// Returns null when zero or two or more commits are selected. Otherwise the single
		// selected CommitNode is cast to RefNodeInfo.
		return (commits.size () == 1) ? ((RefNodeInfo) commits.getFirst ()) : null;
	}

	@Nullable
	public final CommitNode findCommit (@Nullable final Sha1Digest commitId) {
		return graphView.findNode (commitId);
	}

	public final void createGraphView (final Composite composite) {
		final GraphView view = graphView.createGraph (composite);
		// Set after the view is created.
		graphView.setEmptyMessage ("No repository selected.");
		// Changes in the view are forwarded to the content listeners.
		view.addChangeListener (() -> notifyContentChanged ());
		logGraph.addControl (view.getTableControl ());
	}

	public final void initGraphHandle () {
		graphHandle = graphView.createLinkMenu (logGraph);
	}

	public final MarkedCommitsTracker trackSelection (@NotNull final Runnable runnable) {
		return graphView.installSelectionTracker (logGraph, runnable);
	}

	public final void addRowSelectionListener (final RowSelectionListener listener) {
		graphView.addListener(listener);
	}

	public Set <Sha1Digest> getSelectedRefs () {
		return graphView.getSelectedRefsSet ();
	}

	public final List <CommitNode> listSelectedCommits () {
		return graphView.getSortedSelection ();
	}

	public final void setSelectedCommits (final List <CommitNode> commits, final boolean reveal) {
		graphView.setCommits(commits, reveal);
	}

	public final void clearSelection () {
		// Clears by setting an empty list without revealing anything.
		setSelectedCommits (Collections.emptyList (), false);
	}

	public final void reloadRefs () {
		graphView.refreshGraph();
	}

	public void refreshGraph () {
		graphView.redrawIfAlive();
	}

	public final void updateContent () {
		graphView.invalidateGraph();
	}

	public final void selectCommit (final CommitNode commit) {
		// Reveals the commit as it is selected, then redraws the graph if the controller is still
		// alive.
		setSelectedCommits (Collections.singletonList (commit), true);
		refreshGraph ();
	}

	public final void setDoubleClickListener (final CommitDoubleClickListener listener, final boolean enabled) {
		graphView.addDoubleClickListener (listener, enabled);
	}

	public final void addChangeListener (final ChangeListener2 listener) {
		changeEvents.addListener (listener);
	}

	public final void addBranchChangeListener (final ChangeListener2 listener) {
		branchChangeEvents.addListener (listener);
	}

	public final void addSelectionListener (final ChangeListener2 listener) {
		selectionEvents.addListener (listener);
	}

	public final void attachTo (final CursorManager parent) {
		parent.addLayer (logGraph, 5, "logGraphParent");
	}

	public final Control getControl () {
		return graphView.getControl ();
	}

	public final boolean isShowAllRefs () {
		return showAllRefs;
	}

	public final void setShowAllRefs (final boolean showAllRefs) {
		// No-op when unchanged. Otherwise the current graph is reapplied with the new flag before
		// branch listeners are told.
		if (showAllRefs == this.showAllRefs) {
			return;
		}
		this.showAllRefs = showAllRefs;
		applySelection (graphView.getSelection(), null, false, null);
		branchChangeEvents.fireChanged (this);
	}

	public final void addRefFilterListener (@NotNull final RefFilterListener listener) {
		graphView.setRefFilterListener (listener);
	}

	public final GraphSelectionController createSelectionController () {
		return new GraphSelectionController (graphView.getGraphView ());
	}

	public final void buildMenu (final MenuBuilder builder) {
		logRepository.buildMenu (builder);
	}

	public final Action createShowOnlySelectedAction () {
		// Built on the same preference key that the constructor reads showAllRefs from.
		return new SettingToggleItem ("Show Only Selected Branches and Tags", settings, showAllRefsKey, this);
	}

	@Nullable
	public BranchState getBranchState (final Point point, final CommitNode commit) {
		return graphView.findLinkAt (point, commit);
	}

	public void revealCommit (@NotNull final CommitNode commit, final boolean select, final RefSelectionMode mode) {
		graphView.revealCommit (commit, select, mode);
	}

	private SetState applySelection (@Nullable final CommitGraph graph, @Nullable final ViewSnapshot snapshot,
			final boolean forceSet, @Nullable final Updatable updatable) {
		// headId is null when there is no graph, so the rebuilt anchor then carries a null ref.
		final Sha1Digest headId = (graph != null) ? graph.getRepository ().getHeadId () : null;
		// the anchor belongs to the head commit, so it is rebuilt when the head changes
		if (!Objects.equals (anchor.getRef (), headId)) {
			// Unlike setAnchor, this replacement fires no anchor event and does not call
			// updateContent.
			anchor = new RefPairList (headId, CollectionUtils.singletonOrEmpty (headId));
		}
		graphView.updateEmptyMessage ("No repository selected.", "No repository selected.", graph);
		// The current showAllRefs flag and style go with every call, while the commit predicate
		// and list filter are fixed defaults.
		return graphView.setSelection (graph, snapshot, forceSet, showAllRefs, style, DefaultCommitPredicate.INSTANCE,
				ListFilter.IDENTITY, updatable);
	}

	private void notifyContentChanged () {
		// Listeners must not add content listeners while being notified, because the ArrayList
		// iterator would then throw ConcurrentModificationException.
		final Iterator <ContentChangeListener> listenerIterator = contentListeners.iterator ();
		while (listenerIterator.hasNext ()) {
			final ContentChangeListener listener = listenerIterator.next ();
			listener.contentChanged ();
		}
	}
}
