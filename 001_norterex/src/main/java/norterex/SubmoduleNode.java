/*
 * Decides whether a log selection points at a submodule and opens a log window for it. Both
 * isSubmoduleNode and openNode first look for a root-path model through findLinkedNode, then fall
 * back to the single changed file and its link target. A changed submodule entry is handed to a
 * SubmoduleOpenAction task, which calls createOpenTask to read the gitlink commit. openWith saves
 * the anchor cache before each open.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleNode extends BaseFileAction {
	/**
	 * Statuses under which a single entry with no link, or a recursive link, is still accepted;
	 * filled in the static block.
	 */
	public static final Set HIDDEN_TYPES;
	final TaskSubmitter selectionListener;
	final EdtExecutor dropListener;
	final LogWindowOpener opener;
	private final AnchorTracker cache;
	final RepositoryClientFactory clientFactory;

	/**
	 * For a deletion with a known origin, uses the origin path and target side; otherwise uses the
	 * ref and kind. A commit is returned only when the chosen side is a CommitHolder.
	 */
	@NotNull
	public static NullablePair toLinkTarget(@NotNull ChangeStatusInfo node) {
		FsPath physicalPath = node.getOrigin();
		FileLocation location;
		FsPath path;
		if (node.getChangeKind() == FileChangeKind.DELETED && physicalPath != null) {
			location = node.getTarget();
			path = physicalPath;
		} else {
			location = node.getKind();
			path = node.getRef();
		}
		return location instanceof CommitHolder ? new NullablePair(path, ((CommitHolder) location).getCommitId()) : new NullablePair(path, null);
	}

	// Without a usable submodule repository the mapper gets a key without path and submodule commit.
	public static EdtTask createOpenTask(@NotNull RepoPaths repository, @NotNull FsPath submodulePath, @Nullable Sha1Digest commitId, @NotNull RepositoryClientFactory factory, Function mapper) throws GitException {
		Sha1Digest commit;
		Sha1Digest linkCommit;
		try (RepositoryClient client = factory.createClientEnvironment(repository)) {
			// With no commit given, the repository head is used; the gitlink blob at that commit
			// gives the recorded submodule commit, and a missing one is an error.
			commit = commitId != null ? commitId : client.openRepository().getRequiredHead();
			linkCommit = client.createCatFilter((Integer) null).readBlob(submodulePath, TreeRef.ofCommit(commit));
			if (linkCommit == null) {
				throw new GitException("Can't determined submodule commit for '" + submodulePath + "'");
			}

			if (!client.openRepository().isLayoutValid()) {
				return (EdtTask) mapper.apply(new CacheKey(null, null, commit));
			}
		}

		// The submodule checkout is resolved under the parent root; if it fails validation, the
		// mapper gets the same path-less key as for an invalid layout.
		Path path = FileSystemUtil.resolvePath(repository.getRootPath(), submodulePath);
		try (RepositoryClient submoduleClient = factory.createClientEnvironment(new FilePath(path))) {
			submoduleClient.openRepository().checkValid();
		} catch (GitException e) {
			return (EdtTask) mapper.apply(new CacheKey(null, null, commit));
		}

		return (EdtTask) mapper.apply(new CacheKey(path, linkCommit, commit));
	}

	public SubmoduleNode(@NotNull LogWindowSelection value, @NotNull LogWindowOpener opener2, @NotNull AnchorTracker eliminator, @NotNull RepositoryClientFactory factory, @NotNull TaskSubmitter listener, @NotNull EdtExecutor executor) {
		super(value);
		this.opener = opener2;
		this.cache = eliminator;
		this.clientFactory = factory;
		this.selectionListener = listener;
		this.dropListener = executor;
		this.refreshState();
	}

	protected boolean isSubmoduleNode(@NotNull LogWindowSelection value) {
		// AbstractModel accepts; NamedEntry accepts when its key is a log type; ModelSpec accepts;
		// any other non-null model rejects. With no model, only a single change qualifies: with no
		// entries its link target must carry a commit, otherwise the single entry needs a
		// non-recursive link or a status in HIDDEN_TYPES.
		Model node = findLinkedNode(value);
		if (node instanceof AbstractModel) {
			return true;
		} else {
			if (node instanceof NamedEntry) {
			} else {
				if (!(node instanceof ModelSpec)) {
					if (node != null) {
						return false;
					}

					ChangeStatusInfo changeInfo = value.getSingleNode();
					if (changeInfo == null) {
						return false;
					}

					EntryCollection items = value.getEntries();
					if (!items.isNotEmpty()) {
						return toLinkTarget(changeInfo).second != null;
					}

					DetailedEntry detailedItem = items.single();
					if (detailedItem == null) {
						return false;
					}

					Target link = detailedItem.getLink();
					if (link == null || link.isRecursive()) {
						return HIDDEN_TYPES.contains(detailedItem.getKeyRef());
					}
				}

				return true;
			}

			NamedEntry item = (NamedEntry) node;
			return LogSelectionAction.logTypes.contains(item.getKey2());
		}
	}

	protected void openNode(@NotNull LogWindowSelection value) {
		if (value.getSelectedObject() instanceof AbstractModel model) {
			this.opener.handle(new ChangedEvent(model.getId().getSource(), FsPath.ROOT), CommitSelection4.EMPTY, this.selectionListener, this.dropListener);
		} else {
			Model node = findLinkedNode(value);
			if (node != null) {
				// Only a ModelSpec supplies a commit to preselect; other models open with an empty
				// selection.
				Sha1Digest options = node instanceof ModelSpec ? ((ModelSpec) node).getOptions() : null;
				CommitSelection4 selection = options != null ? CommitSelection4.forCommit(options) : CommitSelection4.EMPTY;
				this.opener.handle(new ChangedEvent(node.getRepository(), node.getPath()), selection, this.selectionListener, this.dropListener);
			} else {
				ChangeStatusInfo info = Assertions.requireNotNull(value.getSingleNode());
				EntryCollection items = value.getEntries();
				NullablePair oldOid = toLinkTarget(info);
				FsPath oldPath = (FsPath) oldOid.first;
				Sha1Digest moduleType = (Sha1Digest) oldOid.second;
				// Submodule entries go through a background task to find the gitlink commit. Other
				// entries open directly: by link source or target ref name when no commit is
				// known, otherwise at the resolved path and commit.
				if (info.getRefSpec() == EntryKind.SUBMODULE) {
					this.selectionListener.submit(new SubmoduleOpenAction(this, value, oldPath, moduleType));
				} else if (moduleType == null) {
					DetailedEntry entry = Assertions.requireNotNull(items.single());
					Target link = entry.getLink();
					FsPath path = link != null && !link.isRecursive() ? link.getSourceRef() : null;
					TaskContext side = entry.getTarget();
					this.openWith(value, path != null ? path : side.getRefName(), null);
				} else {
					this.openWith(value, oldPath, moduleType);
				}
			}
		}
	}

	final void openWith(@NotNull LogWindowSelection value, @NotNull FsPath linkName, @Nullable Sha1Digest target) {
		// Saves the anchor cache, then hands the path and optional commit to the opener.
		this.cache.saveCache();
		this.opener.handle(new ChangedEvent(value.getRepository(false), linkName), CommitSelection4.forCommit(target), this.selectionListener, this.dropListener);
	}

	@Nullable
	private static Model findLinkedNode(@NotNull LogWindowSelection value) {
		// A selected model counts only at the root path with a tracked or missing status;
		// otherwise the file state's single entry is used if it is at the root.
		NamedEntry item = value.getSelection().single();
		if (item instanceof Model model && item.getPath().isRoot() && (item.getKey2() == FileStatus.TRACKED || item.getKey2() == FileStatus.MISSING)) {
			return model;
		}
		Model details = value.getFileState().getSingleEntry();
		return details != null && details.getPath().isRoot() ? details : null;
	}

	protected boolean doAccept(@NotNull CommandAwareComponent node) {
		return this.isSubmoduleNode((LogWindowSelection) node);
	}

	@Override
	protected void execute(@NotNull Object node) {
		this.openNode((LogWindowSelection) node);
	}

	static {
		HIDDEN_TYPES = IndexStatus.setOf(IndexStatus.CONFLICTED, IndexStatus.MODIFIED, IndexStatus.REMOVED, IndexStatus.UNCHANGED);
	}
}
