/*
 * Background command that compares two files and returns the diff service's compare result. doRun
 * builds each side with loadSide. When a side's working flag is set, its file is exported from
 * TreeRef.DEFAULT_REF and titled with " (HEAD)". Otherwise the file on disk is used and can be
 * written back through a TempFileSaver. The two titles are joined into the compare title.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WorkingTreeCompareTask extends CommandOperation {
	private final TaskContext left;
	private final TaskContext right;
	private final DiffService support;
	private final boolean leftWorking;
	private final boolean rightWorking;
	private final RepositoryClientFactory clientEnvironments;
	private final ShellScope options;

	public WorkingTreeCompareTask(final TaskContext left, final boolean leftWorking, final TaskContext right, final boolean rightWorking, final DiffService support, final RepositoryClientFactory clientEnvironments,
			final ShellScope options) {
		this.left = left;
		this.right = right;
		this.support = support;
		this.leftWorking = leftWorking;
		this.rightWorking = rightWorking;
		this.clientEnvironments = clientEnvironments;
		this.options = options;
	}

	@Override
	protected @Nullable EdtTask doRun(final @NotNull ProgressSink progress, final @NotNull Flag flag) throws GitException {
		LOG.debug("Compare Working Tree vs. Working Tree " + left + " - " + right);
		// The isExcludedPath result becomes loadSide's applyFilters argument, which only the
		// export branch uses.
		final Pair leftSide = loadSide(left, leftWorking, support.isExcludedPath(left.getRefNameText()), support, clientEnvironments);
		final Pair rightSide = loadSide(right, rightWorking, support.isExcludedPath(right.getRefNameText()), support, clientEnvironments);
		// For example, the titles give "[a.txt (HEAD)] - [a.txt]".
		return support.compareFiles((CompareSideInput) leftSide.first, (CompareSideInput) rightSide.first, null, "[" + (String) leftSide.second + "] - [" + (String) rightSide.second + "]", true, options);
	}

	private static Pair loadSide(final TaskContext task, final boolean working, final boolean applyFilters, final DiffService diffService,
			final RepositoryClientFactory factory) throws GitException {
		final RepoPaths repoPaths = task.getLocation();
		final FsPath fsPath = task.getRefName();
		try (final RepositoryClient client = factory.createClientEnvironment(repoPaths)) {
			final Path path;
			if (working) {
				path = CompareFilesTask.exportRevision(fsPath, TreeRef.DEFAULT_REF, false, client, null, applyFilters);
			} else {
				path = task.getLocation().toPath(fsPath);
				// A missing path passes this check. Only an existing path that is not a regular
				// file, such as a directory, is rejected.
				if (Files.exists(path) && !Files.isRegularFile(path)) {
					throw new GitException("Only files can be compared.", "But '" + FileNames.toDisplayName(path) + "' is no file.");
				}
			}
			final TextFileSupport textSupport = diffService.createTextFileSupport(task, true, true);
			final TempFileSaver saver;
			final String title;
			if (working) {
				// An exported side gets no saver, so only a side read from disk can be saved.
				saver = null;
				title = fsPath.getRelativeName() + " (HEAD)";
			} else {
				saver = new TempFileSaver(path, textSupport, textSupport);
				title = fsPath.getRelativeName();
			}
			final CompareSideInput side = CompareSideInput.createWithContent(fsPath, fsPath.getName(), path, title, saver, textSupport, client, task, null);
			return new Pair(side, title);
		}
	}
}
