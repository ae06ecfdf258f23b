/*
 * Keeps the changed-files panel in step with the log selection. showSelection runs on the SWT
 * thread and compares its inputs with the last ones shown, returning early when nothing differs.
 * Otherwise it records them, bumps generation, and either publishes at once or submits a
 * LogTreeLoadTask to the LatestTaskLoader. The task later calls load with the timestamp it was
 * given. publish drops any result stamped older than the current generation before notifying the
 * listener and filling the view. refresh and clear re-enter showSelection with stored or reset
 * state.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogChangedFilesUpdater {
	static final Logger2 LOG = Log.getLogger("log.files.updater");
	private final ChangedFilesPanel view;
	@NotNull
	private final LogChooserCallbacks listener;
	private final SelectionSource historyProvider;
	@NotNull
	private final NodeCacheSource repository;
	private final RepositoryTreeFactory cache;
	@NotNull
	private final GitExecutableProvider resolver;
	private final LatestTaskLoader scheduler;
	/**
	 * Filter last stored by load. It is passed to onSelectionChanged and to new tasks, and the
	 * early-return check compares it with the graph's sorter.
	 */
	@Nullable
	private BranchRefSet lastFilter;
	/**
	 * Request counter: showSelection increments it before each publish or submit, and publish
	 * accepts only results stamped with the current value.
	 */
	private long generation;
	/**
	 * selection, showAll, lastCount, lastMap and lastList hold the inputs of the last accepted
	 * showSelection call and feed its unchanged check.
	 */
	@Nullable
	private NodePair selection;
	private boolean showAll;
	private int lastCount;
	@Nullable
	private Map lastMap;
	private List lastList;

	public LogChangedFilesUpdater(@NotNull ChangedFilesPanel view,
							   @NotNull LogChooserCallbacks listener,
							   @NotNull NodeCacheSource repository,
							   @NotNull SelectionSource historyProvider,
							   @NotNull RepositoryTreeFactory cache,
							   @NotNull GitExecutableProvider resolver,
							   @NotNull EdtExecutor edtExecutor,
							   @NotNull Executor workExecutor) {
		if (view == null) {
			$$$reportNull$$$0(0);
		}

		if (listener == null) {
			$$$reportNull$$$0(1);
		}

		if (repository == null) {
			$$$reportNull$$$0(2);
		}

		if (historyProvider == null) {
			$$$reportNull$$$0(3);
		}

		if (cache == null) {
			$$$reportNull$$$0(4);
		}

		if (resolver == null) {
			$$$reportNull$$$0(5);
		}

		if (edtExecutor == null) {
			$$$reportNull$$$0(6);
		}

		if (workExecutor == null) {
			$$$reportNull$$$0(7);
		}

		this.lastList = Collections.emptyList();
		this.view = view;
		this.listener = listener;
		this.repository = repository;
		this.historyProvider = historyProvider;
		this.cache = cache;
		this.resolver = resolver;
		// The loader gets a predicate that is true while the view is disposed or the listener is
		// active, and a callback that forwards its dirty flag to view.setSuspended. It also gets
		// edtExecutor and a serial queue over the worker executor.
		this.scheduler = new LatestTaskLoader(() -> {
			return view.isDisposed() || listener.isActive();
		}, dirty -> {
			view.setSuspended(dirty);
		}, edtExecutor, new SerialTaskQueue(workExecutor));
	}

	@Nullable
	public NodePair getSelection() {
		return this.selection;
	}

	public void showSelection(@Nullable NodePair selection,
								@Nullable Collection<CommitNode> commits,
								@Nullable List paths,
								boolean expand,
								boolean scroll) {
		DisplayManager.checkSwtThread();
		RepositoryLog nodeCache = this.repository.getNodeCache();
		GraphSource state = nodeCache != null ? nodeCache.getState() : null;
		RepositoryInfo repo = state != null ? state.getRepository() : null;
		List selectedPaths = new ArrayList();
		Map refMap = repo != null ? state.getTargets() : new HashMap();
		FileLocation mode = selection != null ? selection.getFirst() : null;
		// Counts only commits that have an id: three commits, one without an id, give 2. A null
		// collection reuses lastCount.
		int commitCount = commits != null ? (int)commits.stream().filter(commit -> commit.getCommitId() != null).count() : this.lastCount;
		CommitGraph graph = state != null ? state.getGraph() : null;
		if (state != null) {
			boolean dirPath = nodeCache.getEntryKind() == EntryKind.DIRECTORY;
			if (paths != null) {
				// For a directory-kind cache with a single path, the view's focused file path
				// replaces it, or nothing is added when no file has focus.
				if (paths.size() == 1 && dirPath) {
					FileItem file = this.view.getFocusedFile(false);
					if (file != null) {
						selectedPaths.add(file.getPath());
					}
				} else {
					selectedPaths.addAll(paths);
				}
			}

			// Returns early only when a state exists and every input matches the last call; a
			// workspace selection with scroll set always goes on to reload.
			if ((mode != FileLocation.WORKSPACE || !scroll) && Objects.equals(selection, this.selection) && expand == this.showAll && commitCount == this.lastCount && Objects.equals(selectedPaths, this.lastList) && Objects.equals(refMap, this.lastMap) && !BranchRefSet.differs(graph.getSorter(), this.lastFilter)) {
				return;
			}
		}

		this.selection = selection;
		this.showAll = expand;
		this.lastCount = commitCount;
		this.lastMap = refMap;
		this.lastList = selectedPaths;
		// Incrementing before any work makes the result of every earlier pending load stale.
		long timestamp = ++this.generation;
		if (repo != null && selection != null) {
			CommitHolder holder = selection.getSecond();
			// A workspace selection without a commit holder is published directly, from the ref
			// selector when one exists, with no background load.
			if (mode == FileLocation.WORKSPACE && holder == null) {
				RefSelector refSelector = this.historyProvider.getRefSelector();
				if (refSelector != null) {
					List refs = refSelector.getEntries();
					Map refNames = refSelector.getPathMap();
					this.scheduler.cancel();
					this.publish(new RevisionSelection(refSelector.getRoot(), refs, refNames), mode, holder, commitCount, false, null, false, null, null, null, timestamp);
				} else {
					this.publish(RevisionSelection.of(repo), null, null, commitCount, false, null, false, null, null, null, timestamp);
				}
			} else {
				this.scheduler.submit(new LogTreeLoadTask(mode, holder, expand, commitCount, repo, this.cache, this.resolver, selectedPaths, graph, this.lastFilter, this, timestamp));
			}

			return;
		}

		// No repository or no selection: pending loads are cancelled and a result is published
		// immediately.
		this.scheduler.cancel();
		this.publish(RevisionSelection.of(repo), null, null, commitCount, false, null, false, null, null, null, timestamp);
	}

	public void cancel() {
		this.scheduler.cancel();
	}

	/**
	 * force becomes the scroll argument, so a workspace selection reloads when it is true. Passing
	 * null commits keeps lastCount.
	 */
	public void refresh(boolean force) {
		RepositoryLog nodeCache = this.repository.getNodeCache();
		if (nodeCache == null) {
			return;
		}
		this.showSelection(this.selection, null, this.lastList, this.showAll, force);
	}

	public void clear() {
		// Clears the remembered selection, expansion, map and filter, then shows an empty
		// selection. When that is not skipped as unchanged, count 0 makes publish call onRefresh
		// and then onIndexChanged(0).
		this.selection = null;
		this.showAll = false;
		this.lastMap = null;
		this.lastFilter = null;
		this.showSelection(null, List.of(), List.of(), false, false);
	}

	/**
	 * Completion callback for a load task, run on the SWT thread. It stores the task's filter,
	 * builds the directory map for the entries and publishes under the task's timestamp, so a
	 * superseded task's result is dropped.
	 */
	final void load(@NotNull RepoPaths root,
					@NotNull List entries,
					@Nullable FileLocation mode,
					@Nullable CommitHolder holder,
					int count,
					@NotNull Sha1Digest commitId,
					boolean expand,
					@Nullable FileItem path,
					@Nullable BranchRefSet filter,
					@Nullable Commit2 commitInfo,
					boolean update,
					@Nullable CommitNode node,
					@Nullable CommitNode tree,
					long timestamp) {
		if (root == null) {
			$$$reportNull$$$0(8);
		}

		if (entries == null) {
			$$$reportNull$$$0(9);
		}

		if (commitId == null) {
			$$$reportNull$$$0(10);
		}

		DisplayManager.checkSwtThread();
		this.lastFilter = filter;
		this.publish(new RevisionSelection(root, entries, buildNodeMap(entries, commitId)), mode, holder, count, expand, path, update, node, tree, commitInfo, timestamp);
	}

	private void publish(@NotNull RevisionSelection revision,
						 @Nullable FileLocation mode,
						 @Nullable CommitHolder spec,
						 int count,
						 boolean expand,
						 @Nullable FileItem path,
						 boolean update,
						 @Nullable CommitNode node,
						 @Nullable CommitNode tree,
						 @Nullable Commit2 commitInfo,
						 long timeMs) {
		if (revision == null) {
			$$$reportNull$$$0(11);
		}

		// results of requests superseded by a newer one are dropped
		if (timeMs >= this.generation) {
			// Without both node and tree the listener hears of a selection change when a mode is
			// known, or of the count otherwise, with onRefresh first when the count is 0.
			if (tree == null || node == null) {
				if (mode != null) {
					this.listener.onSelectionChanged(mode, node, this.lastFilter, false, update);
				} else {
					if (count == 0) {
						this.listener.onRefresh();
					}

					this.listener.onIndexChanged(count);
				}
			} else {
				this.listener.onItemsChanged(node, tree, expand, commitInfo);
			}

			this.view.setFiles(revision, mode, spec, path);
		}
	}

	/**
	 * Maps each entry's parent directory and all its ancestors to a ModelSpec at commitId. For
	 * a/b/x and a/y the keys are a/b, a and whatever ancestors getParent yields above a. All
	 * entries must share one repository and each path needs a parent; empty entries give an empty
	 * map.
	 */
	@NotNull
	private static Map buildNodeMap(@NotNull List entries, @NotNull Sha1Digest commitId) {
		if (entries == null) {
			$$$reportNull$$$0(12);
		}

		if (commitId == null) {
			$$$reportNull$$$0(13);
		}

		Map map = new HashMap();
		RepoPaths definition = null;
		Iterator iterator = entries.iterator();

		while(iterator.hasNext()) {
			FileItem entry = (FileItem)iterator.next();
			if (definition == null) {
				definition = entry.getRepository();
			} else {
				Assertions.assertTrue(Objects.equals(definition, entry.getRepository()));
			}
			addAncestors(entry.getPath().requireParent(), map, definition, commitId);
		}

		if (map == null) {
			$$$reportNull$$$0(14);
		}

		return map;
	}

	private static void addAncestors(@NotNull FsPath nodePath, @NotNull Map map, @NotNull RepoPaths root, @NotNull Sha1Digest commitId) {
		if (nodePath == null) {
			$$$reportNull$$$0(15);
		}

		if (map == null) {
			$$$reportNull$$$0(16);
		}

		if (root == null) {
			$$$reportNull$$$0(17);
		}

		if (commitId == null) {
			$$$reportNull$$$0(18);
		}

		// A path already present had its ancestors added with it, so recursion stops there and
		// shared parents are added once.
		Model model = (Model)map.get(nodePath);
		if (model != null) {
		} else {
			map.put(nodePath, new ModelSpec(root, nodePath, commitId));
			FsPath parent = nodePath.getParent();
			if (parent != null) {
				addAncestors(parent, map, root, commitId);
			}

		}
	}

	/**
	 * Index 14 is buildNodeMap's null return and throws IllegalStateException; every other index
	 * throws IllegalArgumentException naming the argument position.
	 */
	private static void $$$reportNull$$$0(int index) {
		String message;
		switch(index) {
		case 14:
			message = "@NotNull method must not return null";
			break;
		default:
			message = "Argument %s for @NotNull parameter must not be null";
			break;
		}

		int argumentCount;
		switch(index) {
		case 14:
			argumentCount = 0;
			break;
		default:
			argumentCount = 1;
			break;
		}

		Object[] arguments = new Object[argumentCount];
		switch(index) {
		case 1:
		case 9:
		case 13:
		case 16:
			arguments[0] = "1";
			break;
		case 2:
		case 17:
			arguments[0] = "2";
			break;
		case 3:
		case 18:
			arguments[0] = "3";
			break;
		case 4:
			arguments[0] = "4";
			break;
		case 5:
		case 10:
			arguments[0] = "5";
			break;
		case 6:
			arguments[0] = "6";
			break;
		case 7:
			arguments[0] = "7";
			break;
		case 14:
			break;
		default:
			arguments[0] = "0";
			break;
		}

		String formatted = String.format(message, arguments);
		RuntimeException exception;
		switch(index) {
		case 14:
			exception = new IllegalStateException(formatted);
			break;
		default:
			exception = new IllegalArgumentException(formatted);
			break;
		}

		throw exception;
	}
}
