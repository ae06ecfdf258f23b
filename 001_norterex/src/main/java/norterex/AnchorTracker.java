/*
 * Keeps the set of anchors (refs, commits, stashes, remotes, category kinds and their negations)
 * that a RootSetManager holds as the current log roots, and maps tree nodes and refs to those
 * anchors. setRepository attaches a repository and root set and registers two listeners that call
 * update. update builds the node set from the model, hands it to the presenter and fires this
 * tracker's change listeners. Queries read the model's current roots, and applyChanges rewrites
 * them from a FilterState and stores them back with setCurrentRoots. Most methods return early or
 * return a neutral value until a model is attached.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnchorTracker {

	private static final Logger2 LOG = Log.getLogger("norterex.log.root");

	/**
	 * Forwards to the private constructor; the scheduler is used only to register a listener and
	 * is not kept.
	 */
	public static norterex.AnchorTracker create(boolean fullRefresh, @NotNull LogGraphPresenter refStore, @NotNull RefLabelProvider anchorFactory,
			@NotNull GraphSettings settings, @NotNull LogRootSettingsProvider logSettings, boolean showRoot, @NotNull GitFlowBranchSettings scheduler) {
		return new norterex.AnchorTracker(fullRefresh, refStore, anchorFactory, settings, logSettings, showRoot, scheduler);
	}


	/**
	 * Notified with this tracker as the source by update and by notifyListeners.
	 */
	private final ChangeNotifier listeners;
	/**
	 * Both lambdas just call update; they are kept as fields so setModel can remove these exact
	 * instances from the previous RootSetManager.
	 */
	private final ChangeListener2 changeListener;
	private final ChangeListener2 selectionListener;

	private final boolean fullRefresh;
	private final LogGraphPresenter refStore;
	private final RefLabelProvider anchorFactory;
	private final GraphSettings settings;
	private final LogRootSettingsProvider logSettings;
	private final boolean showRoot;

	/**
	 * Null until setRepository runs, and null again after reset.
	 */
	@Nullable
	private RootSetManager model;

	/**
	 * Can be cleared on its own; getCurrentLog then yields null and factory-built anchors resolve
	 * to null.
	 */
	@Nullable
	private RepositoryLog repository;

	private AnchorTracker(boolean fullRefresh, @NotNull LogGraphPresenter refStore, @NotNull RefLabelProvider anchorFactory,
			@NotNull GraphSettings settings, @NotNull LogRootSettingsProvider logSettings, boolean showRoot, @NotNull GitFlowBranchSettings scheduler) {
		this.listeners = new ChangeNotifier();
		this.changeListener = rootSet -> update();
		this.selectionListener = rootSet -> update();

		this.fullRefresh = fullRefresh;
		this.refStore = refStore;
		this.anchorFactory = anchorFactory;
		this.settings = settings;
		this.logSettings = logSettings;
		this.showRoot = showRoot;

		// re-applies the current roots, passing the ref anchors that have a remote as changed
		scheduler.addListener(() -> {
			GraphSource log = getCurrentLog();
			if (log == null) {
				return;
			}

			RootSetManager rootSet = model;

			LogRoots roots = rootSet.getCurrentRoots();

			Set<Titled> set = new HashSet<>();
			// Only RefAnchors whose ref has a remote become deltas; with roots holding one such
			// anchor, one RefAnchor without a remote and a RemoteAnchor, the delta set holds just
			// the first.
			for (Titled anchor : (Set<Titled>) roots.getAnchors()) {
				if (anchor instanceof RefAnchor refAnchor && refAnchor.getRef().hasRemote()) {
					set.add(anchor);
				}
			}

			// With no qualifying anchor, setCurrentRoots is not called at all.
			if (set.isEmpty()) {
				return;
			}

			rootSet.setCurrentRoots(roots, log, set);
		});
	}

	public boolean isLoaded() {
		return model != null;
	}

	/**
	 * Picks the anchor by runtime type; only ExtendedRefListener refs go through anchorFactory,
	 * which needs a repository and can give null (logged). Any other NamedRef type throws
	 * BugException, so a new ref kind must be added here.
	 */
	@Nullable
	public Titled getAnchor(@NotNull NamedRef ref) {
		if (ref instanceof BranchNode branch) {
			return RefAnchor.of(branch.getState());
		}
		if (ref instanceof BranchesCommitEntry commitEntry) {
			return CommitRef.of(commitEntry.getCommit2());
		}
		if (ref instanceof StashEntry stash) {
			return StashRoot.of(stash.getStash());
		}
		if (ref instanceof ExtendedRefListener refNode) {
			Titled anchor = (repository != null) ? anchorFactory.getRefLabel(repository.getRepository(), refNode) : null;
			if (anchor == null) {
				LOG.warn("Could not create anchor for '" + ref + "'");
			}
			return anchor;
		}

		throw new BugException();
	}

	/**
	 * Saves only when both repository and model are present; fullRefresh is passed through
	 * unchanged.
	 */
	public void saveCache() {
		RootSetManager rootSet = model;
		if (repository == null || rootSet == null) {
			return;
		}
		RootSetManager.saveRoots(repository, rootSet, logSettings, fullRefresh);
	}

	/**
	 * The repository is set first because setModel calls update, which reads the log from it.
	 */
	public void setRepository(@NotNull RepositoryLog repository, @NotNull RootSetManager rootSet) {
		this.repository = repository;
		setModel(rootSet);
	}

	public void reset() {
		this.model = null;
		this.repository = null;
	}

	public void clearRepository() {
		this.repository = null;
	}

	/**
	 * Reads the flag from settings even when no model is attached, while setEnabled ignores calls
	 * until one is.
	 */
	public boolean isEnabled() {
		return settings.isIncludeTrackedBranches();
	}

	public void setEnabled(boolean enabled) {
		if (model == null) {
			return;
		}

		settings.setIncludeTrackedBranches(enabled);
		update();
	}

	/**
	 * Recomputes roots for the given log with that log repository's root settings; does nothing
	 * without a model or a log.
	 */
	public void refresh(@Nullable GraphSource log) {
		RootSetManager rootSet = model;
		if (rootSet == null || log == null) {
			return;
		}

		rootSet.updateRoots(log, logSettings.getLogRootSettings(log.getRepository()), null);
	}

	// ----------------------------------------------------------------------------------------------------------------------------
	// query

	public boolean containsAnchor(@NotNull NamedRef ref) {
		// True only when a model is attached and the ref maps to an anchor that is in the current
		// roots.
		LogRoots roots = getSnapshot();
		if (roots == null) {
			return false;
		}

		Titled anchor = getAnchor(ref);
		return (anchor != null) && roots.getAnchors().contains(anchor);
	}

	/**
	 * Tri-state: true when the anchor is in the roots, false when its NegatedRefSpec is there or
	 * the node is a top-level remote entry, null otherwise or when there is no model or no anchor.
	 */
	@Nullable
	public Boolean getState(@NotNull NodeRef node) {
		LogRoots roots = getSnapshot();
		if (roots == null) {
			return null;
		}

		Titled anchor = toAnchor(node);
		if (anchor == null) {
			return null;
		}

		Set<Titled> set = roots.getAnchors();
		if (set.contains(anchor)) {
			return true;
		} else if (set.contains(new NegatedRefSpec(anchor))) {
			return false;
		} else if (isFlagged(node)) {
			return false;
		} else {
			return null;
		}
	}

	/**
	 * Partial means that among the parents of the node's anchor, some are in the roots and some
	 * are not. With parents {a, b} and only a selected, the result is true; with none or both
	 * selected it is false.
	 */
	public boolean isPartial(@NotNull NodeRef node) {
		LogRoots roots = getSnapshot();
		if (roots == null) {
			return false;
		}

		Set<Titled> set = roots.getAnchors();

		GraphSource log = getCurrentLog();
		if (log == null) {
			return false;
		}

		if (model == null) {
			return false;
		}

		NodeRegistry registry = model.getRootMap(log);

		boolean hasIn = false;
		boolean hasOut = false;
		Titled anchor = toAnchor(node);
		if (anchor != null) {
			for (Titled parent : (Set<Titled>) registry.getParents(anchor)) {
				if (set.contains(parent)) {
					hasIn = true;
				} else {
					hasOut = true;
				}
			}
		}
		return hasIn && hasOut;
	}

	// ----------------------------------------------------------------------------------------------------------------------------
	// update

	public void applyChanges(@NotNull FilterState filterState) {
		// Starts from a copy of the current roots, so anchors not named in the filter state keep
		// their entries.
		LogRoots roots = getSnapshot();
		if (roots == null) {
			return;
		}

		Set<Titled> set = new HashSet<>(roots.getAnchors());

		Map<NamedRef, Boolean> commitFlags = filterState.getCommitFlags();
		for (NamedRef ref : commitFlags.keySet()) {
			Boolean flag = commitFlags.get(ref);
			Titled anchor = getAnchor(ref);
			if (anchor == null) {
				continue;
			}

			// A false or null commit flag removes the anchor; the null check avoids unboxing a
			// null Boolean.
			if (flag != null && flag) {
				set.add(anchor);
			} else {
				set.remove(anchor);
			}
		}

		Map<NodeRef, Boolean> refFlags = filterState.getRefFlags();
		for (NodeRef node : refFlags.keySet()) {
			Titled anchor = toAnchor(node);
			if (anchor == null) {
				continue;
			}

			Boolean flag = refFlags.get(node);
			NegatedRefSpec negated = new NegatedRefSpec(anchor);
			// Ref flags clear both forms on null. True includes the anchor, and false swaps it for
			// its negation; a false flag on the "Tags" node removes LOCAL_TAGS and adds
			// NegatedRefSpec(LOCAL_TAGS).
			if (flag == null) {
				set.remove(anchor);
				set.remove(negated);
			} else if (flag) {
				set.add(anchor);
				set.remove(negated);
			} else {
				set.remove(anchor);
				set.add(negated);
			}
		}

		// Stored with no deltas, unlike the remote re-apply in the constructor.
		storeSnapshot(LogRoots.of(set), Collections.emptySet());
	}


    public void addListener(@NotNull ChangeListener2 listener) {
		listeners.addListener(listener);
	}

	public void notifyListeners() {
		// Runs the notification through DisplayManager.syncExec, whereas update fires on the
		// calling thread.
		DisplayManager.syncExec(() -> listeners.fireChanged(AnchorTracker.this));
	}

	// ----------------------------------------------------------------------------------------------------------------------------
	// helper

	private void saveTo(RefSets filterSets, RootSetManager rootSet) {
		// Sends the sets with an empty set and the model's recyclable-commit flag.
		refStore.showCommits(filterSets, Collections.emptySet(), rootSet.hasRecyclableCommits());
	}

	/**
	 * Remote entries map to a RemoteAnchor keyed by their remote. Other nodes are matched by
	 * exact, case-sensitive display name to a RefRootKind, so changing a node label requires
	 * changing this list. Unmatched names fall back to anchorFactory, which gives null (logged)
	 * without a repository or a match.
	 */
	@Nullable
	private Titled toAnchor(@NotNull NodeRef node) {
		if (node instanceof RemoteBranchEntry remoteBranch) {
			return new RemoteAnchor(remoteBranch.getRemote().getKey());
		}

		String s = node.getName();
		if ("Commits".equals(s)) {
			return RefRootKind.COMMITS;
		} else if ("Local Branches".equals(s)) {
			return RefRootKind.LOCAL_BRANCHES;
		} else if ("Other Refs".equals(s)) {
			return RefRootKind.OTHER_REFS;
		} else if ("Meta Refs".equals(s)) {
			return RefRootKind.META_REFS;
		} else if ("Recyclable Commits".equals(s)) {
			return RefRootKind.RECYCLABLE_COMMITS;
		} else if ("Stashes".equals(s)) {
			return RefRootKind.STASHES;
		} else if ("Tags".equals(s)) {
			return RefRootKind.LOCAL_TAGS;
		} else if ("Features".equals(s)) {
			return RefRootKind.FEATURES;
		} else if ("Hotfixes".equals(s)) {
			return RefRootKind.HOTFIXES;
		} else if ("Releases".equals(s)) {
			return RefRootKind.RELEASES;
		} else if ("Supports".equals(s)) {
			return RefRootKind.SUPPORTS;
		} else if ("Subtrees".equals(s)) {
			return RefRootKind.SUBTREES;
		}

		RefRootKind decoration = (repository != null) ? anchorFactory.getRefDecoration(repository.getRepository(), node) : null;
		if (decoration == null) {
			LOG.warn("Could not create anchor for '" + node + "'");
		}
		return decoration;
	}

	/**
	 * Only top-level remote branch entries count; getState uses this to report them as excluded
	 * when no explicit entry exists.
	 */
	private boolean isFlagged(NodeRef node) {
		if (node instanceof RemoteBranchEntry remoteBranch) {
			return remoteBranch.isTopLevel();
		}

		return false;
	}

	@Nullable
	private GraphSource getCurrentLog() {
		return (repository != null) ? repository.getState() : null;
	}

	private boolean storeSnapshot(@NotNull LogRoots roots, @NotNull Set<Object> deltas) {
		// Applied before the model check: with showRoot, the HEAD root anchor is always part of
		// what gets stored.
		if (showRoot) {
			roots = LogRoots.of(CollectionUtils.union(roots.getAnchors(), Collections.singleton(norterex.RefAnchor.ROOT)));
		}

		if (model == null) {
			return false;
		}

		GraphSource log = getCurrentLog();

		// Called even when no repository is set, in which case log is null.
		model.setCurrentRoots(roots, log, deltas);
		// True only when a model exists and a log was available.
		return log != null;
	}

	// ----------------------------------------------------------------------------------------------------------------------------
	// internals

	private void setModel(RootSetManager rootSet) {
		// Unregisters from the old model so its changes no longer trigger update after the swap.
		if (model != null) {
			model.removeRootsListener(changeListener);
			model.removeAdditionalRootsListener(selectionListener);
		}

		this.model = rootSet;

		rootSet.addRootsListener(changeListener);
		rootSet.addAdditionalRootsListener(selectionListener);

		// Pushes the new model's node set immediately instead of waiting for its first change
		// event.
		update();
	}

	private void update() {
		if (model == null) {
			return;
		}

		GraphSource log = getCurrentLog();
		RootSetManager rootSet = model;

		// The log may be null here when the repository was cleared.
		saveTo(rootSet.buildNodeSet(log), rootSet);
		listeners.fireChanged(AnchorTracker.this);
	}

	@Nullable
	private LogRoots getSnapshot() {
		return (model != null) ? model.getCurrentRoots() : null;
	}

}
