/*
 * Opens a three-way merge tool for one conflicted file. The base, ours and theirs versions are
 * written into read-only temp files and handed to a PathConflictResolver, together with the side
 * labels and the working-tree path. run opens a repository session for the length of solve, and
 * solveOrFail turns I/O failures into GitException. When a stage has no index entry and the
 * setting is on, findBaseBlobId recovers content from history. It first checks both merge heads
 * against the OURS and THEIRS index stages, then walks back from each head, following renames, to
 * a commit in a stop set.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictSolver implements ConfigTask {
	private static final Logger2 LOG = Log.getLogger("norterex.conflict.solver");
	/**
	 * Read through getValueSynchronized on each fetch of a stage that has no index entry, so a
	 * change takes effect without a restart.
	 */
	private static final BooleanProperty BASE_BLOB_LOG_PROPERTY = new BaseBlobLogProperty();

	private final TaskContext repository;
	private final CommandContext taskQueue;
	private final PathConflictResolver solverFactory;

	@Nullable
	public static EdtTask solve(@NotNull TaskContext fileEntry, @NotNull RepositoryClient session, @NotNull PathConflictResolver solverFactory, @NotNull CommandContext taskQueue, @NotNull ShellScope scope) throws IOException, GitException {
		FsPath path = fileEntry.getRefName();
		GitCatFilter catFile = session.createCatFilter(Integer.valueOf(3));
		// Whether git filters apply starts from the resolver accepting this file name. fetchStage
		// then refines it through CompareSideInput.shouldApplyGitFilters.
		boolean applyGitFilters = solverFactory.canHandle(fileEntry.getRefNameText());
		Path basePath = fetchStage(path, ConflictStage.BASE, catFile, applyGitFilters);
		Path localPath = fetchStage(path, ConflictStage.OURS, catFile, applyGitFilters);
		Path remotePath = fetchStage(path, ConflictStage.THEIRS, catFile, applyGitFilters);
		ResolveLabels labels = ResolveLabels.createLabels(session.openRepository());
		String leftLabel = labels.getLeftLabel(false);
		String rightLabel = labels.getRightLabel(false);
		// When the labels report a reversed order, only the two paths trade places. leftLabel and
		// rightLabel keep their order.
		if (labels.isReversed()) {
			Path tmp = localPath;
			localPath = remotePath;
			remotePath = tmp;
		}
		// Local is paired with the left label and remote with the right. The working-tree side is
		// the file's own path with a fixed label, and the base path comes last.
		ConflictFileSet files = new ConflictFileSet(fileEntry, localPath, leftLabel, remotePath, rightLabel, fileEntry.getPath(), "Working Tree", basePath);
		return solverFactory.resolve(fileEntry, files, taskQueue, scope);
	}

	@Nullable
	public static EdtTask solveOrFail(@NotNull TaskContext fileEntry, @NotNull RepositoryClient session, @NotNull PathConflictResolver solverFactory, @NotNull CommandContext taskQueue, @NotNull ShellScope scope) throws GitException {
		// Only IOException is wrapped here; a GitException from solve passes through unchanged.
		try {
			return solve(fileEntry, session, solverFactory, taskQueue, scope);
		} catch (IOException e) {
			throw new GitException("Could not open Conflict Solver for '" + fileEntry.getRefNameText() + "'.", e);
		}
	}

	@Nullable
	static CheckoutParams findBaseBlobId(@NotNull FsPath file, @NotNull GitRepository repository) throws GitException {
		// The walk needs exactly two merge heads. Index 0 is taken as the local parent and index 1
		// as the merge source; any other count yields null.
		List<Sha1Digest> mergeHeads = repository.getMergeHeads(true);
		if (mergeHeads.size() != 2) {
			return null;
		}
		RepoIndex repoIndex = RepoIndex.create(repository, Defaults.NO_OP);
		TreeFinder treeFinder = repoIndex.newTreeFinder(false);
		// Both side stages must be in the index, because each one is compared against its head's
		// tree below.
		if (!(treeFinder.exists(file, ConflictStage.OURS) && treeFinder.exists(file, ConflictStage.THEIRS))) {
			return null;
		}
		NodeCacheDelegate storeSession = GitRepository.createRevWalk(repository);

		Sha1Digest localParent = (mergeHeads.get(0));
		Sha1Digest remoteParent = (mergeHeads.get(1));
		// Each head's tree must hold the file with the same blob as the matching index stage. A
		// mismatch throws a GitException instead of returning null.
		Sha1Digest stage2 = verifyStageCommit(localParent, ConflictStage.OURS, file, repository, repoIndex);
		Sha1Digest stage3 = verifyStageCommit(remoteParent, ConflictStage.THEIRS, file, repository, repoIndex);
		
		// The commits from RenamePathWalker.listRenames for the two verified heads form the stop
		// set. Both walks share one SubtreeLogger over the same rev-walk session.
		HashSet<Sha1Digest> rootCommits = new HashSet<>(RenamePathWalker.listRenames(stage3, stage2, repository, Flag.NONE));
		SubtreeLogger subtreeLogger = new SubtreeLogger(storeSession.getSession());
		CheckoutParams blob1 = walkHistoryForBlob(localParent, file, repository, rootCommits, subtreeLogger);
		CheckoutParams blob3 = walkHistoryForBlob(remoteParent, file, repository, rootCommits, subtreeLogger);
		if ((blob1 == null) || (blob3 == null)) {
			LOG.warn("Could not determine base blob ID");
			return null;
		}
		// Example: if both walks stop at commit C with path a/x.txt, they yield equal
		// CheckoutParams and that value is returned. Stopping at different commits or paths is an
		// error, not null.
		if (!Objects.equals(blob1, blob3)) {
			throw newBaseBlobError("Walking down from HEAD and merge source ended up at two different blob IDs");
		}
		return blob1;
	}

	public ConflictSolver(@NotNull TaskContext repository, @NotNull CommandContext taskQueue, @NotNull PathConflictResolver solverFactory) {
		this.repository = repository;
		this.taskQueue = taskQueue;
		this.solverFactory = solverFactory;
	}

	@Override
	public EdtTask run(@NotNull RepositoryClientFactory sessionFactory, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag, @NotNull ShellScope scope) throws GitException {
		LOG.info("Conflict Solver " + this.repository);
		try (RepositoryClient session = sessionFactory.createClientEnvironment(this.repository.getLocation())) {
			return solveOrFail(this.repository, session, this.solverFactory, this.taskQueue, scope);
		}
	}

	@NotNull
	private static Path fetchStage(FsPath path, ConflictStage stage, GitCatFilter catFile, boolean applyGitFilters) throws GitException {
		Path tmpFile;
		try {
			applyGitFilters = CompareSideInput.shouldApplyGitFilters(applyGitFilters);
			if (!catFile.hasIndexEntry(path, stage)) {
				// No index entry for this stage: optionally take the file content from the history instead.
				tmpFile = null;
				// This branch runs for any stage without an index entry, not only the base. If the
				// lookup finds nothing or the setting is off, the path created by createTempPath
				// is used as is.
				if (ConflictSolver.BASE_BLOB_LOG_PROPERTY.getValueSynchronized()) {
					CheckoutParams checkoutParams = findBaseBlobId(path, catFile.getRepository5().getHandle());
					if (checkoutParams != null) {
						FsPath filepath = checkoutParams.getPath();
						Sha1Digest blobId = checkoutParams.getCommitId();
						// The temp name uses the recovered path and the hex of the found commit
						// instead of the stage label. writeVersion then fills the file from that
						// commit.
						tmpFile = createTempPath(filepath, blobId.toHexString());
						CompareFilesTask.writeVersion(filepath, TreeRef.ofCommit(blobId), tmpFile, catFile, null, true, false);
					}
				}
				if (tmpFile == null) {
					tmpFile = createTempPath(path, stage.getLabel());
				}
				FileUtils2.makeReadOnly(tmpFile, LOG);
				return tmpFile;
			}
			tmpFile = createTempPath(path, stage.getLabel());
			// The line ending is taken from the file's index entry. A null result leaves the
			// content unconverted.
			EolValue indexEol = CompareFilesTask.detectLineEnding(path, TreeRef.INDEX, tmpFile, catFile.getRepository5());
			try (OutputStream tmpOut = Files.newOutputStream(tmpFile)) {
				// The index content is read twice: first only to classify it as binary, then
				// streamed into the temp file.
				final boolean binary = Boolean.TRUE.equals(catFile.readIndexContent(path, stage, applyGitFilters, GitRepository::isBinary));
				// Line endings are only converted for non-binary content.
				catFile.readIndexContent(path, stage, applyGitFilters, ContentStreamSource.fromReader((ExceptionStreamConsumer) inputStream -> {
					FileUtils2.copyStream(indexEol != null && !binary ? EolCheckout.filterEols(inputStream, indexEol) : inputStream, tmpOut);
					return null;
				}));
			}
			// Marking the copy read-only means the merge tool cannot save into a stage file.
			FileUtils2.makeReadOnly(tmpFile, LOG);
		} catch (IOException e) {
			throw new GitException("Could not fetch stage '" + stage + "' for '" + path + "'.", e);
		}
		return tmpFile;
	}

	/**
	 * Example: "abc.jpg" with stage "1" gives the prefix "conflict-solver_abc-1-_" and the suffix
	 * "_.jpg". In "a.b.c" the last dot is used. ".gitignore" has its only dot at 0, so it gets the
	 * suffix "_".
	 */
	@NotNull
	private static Path createTempPath(@NotNull FsPath fsPath, @NotNull String stage) throws IOException {
		// The created file keeps the file's extension
		String fileName = fsPath.getName();
		int suffixPos = fileName.lastIndexOf('.'); 
		// A leading dot does not start an extension
		if (suffixPos == 0) {
			suffixPos = -1;
		}
		String part1 = suffixPos > 0 ? fileName.substring(0, suffixPos) : fileName; // eg: "abc"
		String prefix = part1 + "-" + stage + "-";  // eg: "abc-1-"
		String suffix = suffixPos > 0 ? fileName.substring(suffixPos) : ""; // eg: ".jpg" or empty
		Path tempPath = AppContext.getTempDir().createTempFile("conflict-solver_" + prefix + "_", "_" + suffix);
		return tempPath;
	}

	/**
	 * Returns the commit unchanged when every check passes; each failed check throws, so callers
	 * never get null. The commit's tree, the file's entry in it and the index entry for the stage
	 * must all exist, and the tree blob must equal the index blob.
	 */
	@NotNull
	private static Sha1Digest verifyStageCommit(@NotNull Sha1Digest commit, @NotNull ConflictStage stage, @NotNull FsPath file, @NotNull GitRepository repository, @NotNull RepoIndex repoIndex) throws GitException {
		Sha1Digest rootTree = repository.resolveTreeRef(TreeRef.ofCommit(commit));
		if (rootTree == null) {
			throw newBaseBlobError("Could not determine tree ID for commit '" + commit.toHexString() + "'");
		}
		TreeEntryRef ref = repository.lookupTreeEntry(file, false, rootTree, false);
		if (ref == null) {
			throw newBaseBlobError("Could not find file '" + file.toRelativeString() + "' in tree '" + rootTree.toHexString() + "' of commit '" + commit.toHexString() + "'");
		}
		Sha1Digest stageBlob = ref.getKey();
		IndexWorktreeStatusEntry entry = repoIndex.newTreeFinder(false).lookup(file);
		CacheEntryInfo indexEntry = entry != null ? IndexEntryView.resolve(entry.getIndexEntry(), stage) : null;
		if (indexEntry == null) {
			throw newBaseBlobError("Could not find index entry '" + stage.getLabel() + "' for file '" + file.toRelativeString() + "'");
		}
		if (!Objects.equals(indexEntry.getKey(), stageBlob)) {
			throw new GitException("Could not determine base blob", "The blob ID for stage '" + stage.getLabel() + "' does not match the repository.");
		}
		return commit;
	}

	/**
	 * Walks the log from commit along the file, following renames through unchanged commits and
	 * primary parents. It records the first visited commit that is in rootCommits, with the path
	 * from that commit's first connector. Throwing Cancellation from the callback ends the walk at
	 * that hit. Returns null when the walk ends with no hit.
	 */
	@Nullable
	private static CheckoutParams walkHistoryForBlob(@NotNull Sha1Digest commit, @NotNull FsPath file, @NotNull GitRepository repository, @NotNull Set<Sha1Digest> rootCommits, @NotNull SubtreeLogger subtreeLogger) throws GitException {
		ObjectHolder<CheckoutParams> value = new ObjectHolder<>();
		try {
			subtreeLogger.runSubtreeLog(Collections.singleton(commit), file, RenameFollowMode.RENAMES, true, 0, ParentMode.UNCHANGED_AND_PRIMARY_PARENT, false, null, repository, commitMutations -> {
				Sha1Digest commitSha1 = commitMutations.getCommit();
				if (rootCommits.contains(commitSha1)) {
					Connector connector = commitMutations.getConnectors()[0];
					FsPath filePath = connector.getPrimaryRef();
					value.swapValue(new CheckoutParams(commitSha1, filePath));
					throw new Cancellation();
				}
			}, Defaults.NO_OP);
		} catch (Cancellation cancellation) {
			// The log walk is stopped as soon as a matching commit has been found.
		}
		return value.getValue();
	}

	@NotNull
	private static GitException newBaseBlobError(@NotNull String details) {
		return new GitException("Could not determine base blob.", details);
	}
}
