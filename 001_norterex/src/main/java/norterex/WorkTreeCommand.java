package norterex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkTreeCommand
	extends PathCommand
{
	public WorkTreeCommand(@NotNull RepoPaths repository, @NotNull GitCommandRunner commandRunner) {
		super(repository, commandRunner);
	}

	/**
	 * Very fast working tree check.
	 */
	public boolean isWorkingTreeClean(boolean allowSubmoduleChanges, boolean allowUnmodifiedSubmodules, boolean allowUntracked)
			throws GitException
	{
		// refresh the index stat information first; -q keeps modified files from failing it, the
		// diff below tells them
		createRunner(CommandLine.create("update-index", new String[]{"-q", "--refresh"})).execute(OutputListener.ECHO);

		boolean isClean = runQuietDiff(allowSubmoduleChanges, allowUnmodifiedSubmodules);
		// The second, non-quiet diff only logs the differences for debugging; it never changes the
		// result.
		if (log.isDebugEnabled() && !isClean) {
			runDiffCheck(allowSubmoduleChanges, allowUnmodifiedSubmodules);
		}
		if (!isClean) {
			return false;
		}

		// Untracked files are looked up only after tracked changes show none, to avoid the extra
		// git call.
		if (!allowUntracked && !getUntrackedPaths().isEmpty()) {
			return false;
		}
		return true;
	}

	public boolean hasNoChanges(@NotNull DirtyScope dirtyScope)
			throws GitException
	{
		// The cached flag compares the index with HEAD only, ignoring working-tree edits.
		return getModifiedPaths(true, dirtyScope).isEmpty();
	}

	/**
	 * Faster working tree check, but only diff index / working tree.
	 *
	 * @param allowUntracked whether to allow untracked files
	 * @param dirtyScope submodule scope to use for computation
	 */
	public boolean isCleanWorkingTree(boolean allowUntracked, @NotNull DirtyScope dirtyScope)
			throws GitException
	{
		if (!getModifiedPaths(false, dirtyScope).isEmpty()) {
			return false;
		}
		if (!allowUntracked && !getUntrackedPaths().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the working tree is clean for the given submodule scope,
	 * using {@link #isWorkingTreeClean}.
	 */
	public boolean isCleanWith(boolean allowUntracked, @NotNull DirtyScope dirtyScope)
			throws GitException {
		// NONE treats every submodule change as dirty; DIRTY ignores dirty submodule contents; ALL
		// also ignores submodule commit changes.
		return isWorkingTreeClean(
				dirtyScope != DirtyScope.NONE,
				dirtyScope == DirtyScope.ALL,
				allowUntracked);
	}

	public boolean hasUnmergedPaths()
			throws GitException {
		CommandLine diffUnmergedPathsCommand = new CommandLine("diff");
		diffUnmergedPathsCommand.add("--name-only");
		diffUnmergedPathsCommand.add("--diff-filter=U");
		List<FsPath> paths = new ArrayList<>();
		run(diffUnmergedPathsCommand, new UnmergedPathCollector(this, paths));
		return paths.size() > 0;
	}

	@NotNull
	public List<FsPath> getStatus(boolean ignoreSubmodules, boolean ignoreUntracked, Flag stopFlag)
			throws GitException {
		CommandLine statusCommand = new CommandLine("status");
		if (ignoreSubmodules) {
			statusCommand.add("--ignore-submodules=all");
		}
		if (ignoreUntracked) {
			statusCommand.add("--untracked-files=no");
		}
		statusCommand.add("--porcelain");
		List<FsPath> paths = new ArrayList<>();
		createRunner(statusCommand).setHooks(stopFlag)
				.execute(new StatusPathCollector(this, paths));
		return paths;
	}

	/**
	 * "git diff-index"-based list of modified paths.
	 *
	 * @param cached used cached operation?
	 * @param dirtyScope submodule scope
	 */
	public List<FsPath> getModifiedPaths(boolean cached, @NotNull DirtyScope dirtyScope)
			throws GitException {
		CommandLine diffIndexCommand = new CommandLine("diff-index");
		if (cached) {
			diffIndexCommand.add("--cached");
		}
		// submodule options are only passed for git 1.7.2 or newer
		if (GitExecutable.isVersionAtLeast(getKey(), "1.7.2")) {
			if (dirtyScope == DirtyScope.NONE) {
				diffIndexCommand.add("--ignore-submodules=none");
			} else if (dirtyScope == DirtyScope.DIRTY) {
				diffIndexCommand.add("--ignore-submodules=dirty");
			} else if (dirtyScope == DirtyScope.ALL) {
				diffIndexCommand.add("--ignore-submodules=all");
			} else {
				// Any further DirtyScope value must be mapped here, or this fails.
				throw new BugException(String.valueOf(dirtyScope));
			}
		}
		diffIndexCommand.add("--name-only");
		diffIndexCommand.add("HEAD");
		diffIndexCommand.add("--");

		List<FsPath> paths = new ArrayList<>();
		run(diffIndexCommand, new ModifiedPathCollector(this, paths));
		// Only the first 10 paths are logged to keep the debug output short.
		log.debug(paths.size() + " modified paths: " + (paths.size() < 10? paths.toString(): paths.subList(0, 10).toString() + "..."));
		return paths;
	}

	/**
	 * Outputs the textual diff of two revisions, accepts null as second revision (a root commit,
	 * diffed against the empty tree).
	 */
	public byte[] getDiff(@NotNull Sha1Digest id, @Nullable Sha1Digest baseId, int limit)
			throws GitException
	{
		CommandLine diffTreeCommand = new CommandLine("diff");
		diffTreeCommand.add(baseId != null ? baseId.toHexString() : Constants.EMPTY_TREE_ID.name());
		diffTreeCommand.add(id.toHexString());
		return runDiff(limit, diffTreeCommand);
	}

	/**
	 * Outputs the textual diff of working tree vs index.
	 */
	public byte[] getDiffForPaths(List<FsPath> paths, int limit)
			throws GitException
	{
		CommandLine diffTreeCommand = new CommandLine("diff");
		diffTreeCommand.add("--");
		for (FsPath path: paths) {
			diffTreeCommand.add(path.toRelativeString());
		}
		return runDiff(limit, diffTreeCommand);
	}

	/**
	 * Outputs the textual diff for an untracked path.
	 */
	public byte[] getDiffForUntracked(FsPath fsPath, int limit)
			throws GitException
	{
		CommandLine diffTreeCommand = new CommandLine("diff");
		diffTreeCommand.add("--no-index");
		if (Platform2.isWindows()) {
			// Diffing against the null device shows the whole untracked file as added.
			diffTreeCommand.add("NUL");
		} else {
			diffTreeCommand.add("/dev/null");
		}
		diffTreeCommand.add(fsPath.toRelativeString());
		return runDiff(limit, diffTreeCommand);
	}

	/**
	 * Outputs the textual diff of a staged path (recursively).
	 */
	public byte[] getStagedDiff(List<FsPath> pathspec, int limit)
			throws GitException
	{
		CommandLine diffTreeCommand = new CommandLine("diff");
		diffTreeCommand.add("--cached");
		diffTreeCommand.add("--");
		for (FsPath path: pathspec) {
			diffTreeCommand.add(path.toRelativeString());
		}
		return runDiff(limit, diffTreeCommand);
	}

	/**
	 * Run a diff command, collecting output up to {@code limit} bytes.
	 */
	@NotNull
	private byte[] runDiff(int limit, CommandLine command) throws GitException {
		ByteArrayOutputStream diffCollector = new ByteArrayOutputStream();
		LimitedOutputStream stdoutStream = new LimitedOutputStream(diffCollector, limit);
		LimitedOutputStream stderrStream = new LimitedOutputStream(new ByteArrayOutputStream(), limit);
		// Either stream reaching its limit stops the process, so huge diffs stay bounded.
		CompositeFlag allStopFlags = new CompositeFlag(stdoutStream, stderrStream);
		LimitedProcessStreams streams = new LimitedProcessStreams(this, stdoutStream, stderrStream);
		int exitStatus;
		try {
			exitStatus = createRunner(command).setHooks(allStopFlags).execute(streams);
		}
		catch (Cancellation stopped) {
			// A stream that reached its limit stopped git; the bytes up to the limit are the result,
			// and the caller sees from their count that the diff was longer.
			if (!allStopFlags.isRaised()) {
				throw stopped;
			}
			return diffCollector.toByteArray();
		}
		// Diff exits with 1 when there are differences, so only negative values or 2 and above
		// count as failure.
		if (exitStatus < 0 || exitStatus >= 2) {
			throw new DetailedException("diff failed", new String(diffCollector.toByteArray(), StandardCharsets.UTF_8));
		}
		byte[] tmpBytes = diffCollector.toByteArray();
		return tmpBytes;
	}

	private boolean runQuietDiff(boolean allowSubmoduleChanges, boolean allowUnmodifiedSubmodules)
			throws GitException {
		CommandLine diffCommand = new CommandLine("diff");
		if (allowSubmoduleChanges && GitExecutable.isVersionAtLeast(getKey(), "1.7.2")) {
			if (allowUnmodifiedSubmodules) {
				diffCommand.add("--ignore-submodules=all");
			} else {
				diffCommand.add("--ignore-submodules=dirty");
			}
		}
		diffCommand.add("--no-ext-diff");
		diffCommand.add("--quiet");
		diffCommand.add("--exit-code");
		// With --quiet and --exit-code, exit status 0 means no differences.
		return createRunner(diffCommand).executeRaw(OutputListener.SILENT) == 0;
	}

	private void runDiffCheck(boolean allowSubmoduleChanges, boolean allowUnmodifiedSubmodules)
			throws GitException {
		CommandLine diffCommand = new CommandLine("diff");
		if (allowSubmoduleChanges && GitExecutable.isVersionAtLeast(getKey(), "1.7.2")) {
			if (allowUnmodifiedSubmodules) {
				diffCommand.add("--ignore-submodules=all");
			} else {
				diffCommand.add("--ignore-submodules=dirty");
			}
		}
		diffCommand.add("--no-ext-diff");
		createRunner(diffCommand).execute(LoggingOutputListener.wrapIfEnabled(OutputListener.SILENT));
	}

	private List<FsPath> getUntrackedPaths() throws GitException {
		CommandLine lsFilesCommand = new CommandLine("ls-files");
		lsFilesCommand.add("--others");
		lsFilesCommand.add("--exclude-standard");

		List<FsPath> paths = new ArrayList<>();
		OutputListener errorListener = new UntrackedPathCollector(this, paths);
		run(lsFilesCommand, errorListener);
		return paths;
	}
}
