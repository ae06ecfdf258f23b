/*
 * Builds and runs git commit calls for a repository, passing each message through a temporary file
 * rather than on the command line. writeMessageFile creates that file, toGitPath gives its
 * forward-slash absolute path for --file, and deleteMessageFile removes it in a finally block
 * unless the keep-file property is set. commitFiles commits chosen paths, either in one pathspec
 * run or as a chain of chunked runs in which each run after the first amends the one before.
 * commitChanges commits the index and can first remove MERGE_HEAD to force a non-merge commit.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitCommand
	extends PathspecCommand
{
	/**
	 * Read on each write; when true the platform encoding replaces UTF-8, which is still used if
	 * that encoding is null.
	 */
	private static final BooleanProperty useSystemEncodingProp = new UseSystemEncodingProperty();
	/**
	 * Read on each delete; when true deleteMessageFile leaves the file on disk.
	 */
	private static final BooleanProperty keepFileProp = new KeepFileProperty();

	/**
	 * Provider for the message files; the same instance also goes to the superclass.
	 */
	private final TempPathProvider tempFiles2;

	/**
	 * Writes the commit message into a file and returns the path of that file.
	 */
	public static Path writeMessageFile(@Nullable String message, @NotNull TempPathProvider tempFiles) throws GitException {
		String encoding = null;
		if (useSystemEncodingProp.getValueSynchronized()) {
			encoding = SystemProperties.fileEncoding;
		}
		if (encoding == null) {
			encoding = "UTF-8";
		}
		try {
			Path path = tempFiles.createTempFile("commit", null);
			try (Writer writer = new OutputStreamWriter(Files.newOutputStream(path), encoding)) {
				// A null message yields an empty file.
				writer.write(message != null ? message : "");
			}
			return path;
		} catch (IOException e) {
			throw new GitException("Could not create temporary file in the directory '" + tempFiles + "'.", e);
		}
	}

	/**
	 * Deletes a file that has been written by {@link #writeMessageFile}.
	 * This will do nothing in case the user has selected to retain
	 * these files for investigation purposes.
	 */
	public static void deleteMessageFile(Path path) throws GitException {
		if (keepFileProp.getValueSynchronized()) {
			return;
		}
		try {
			// deleteIfExists, so a file that is already gone is not an error; other I/O failures
			// become a GitException.
			Files.deleteIfExists(path);
		} catch (IOException e) {
			throw new GitException(e);
		}
	}

	@NotNull
	public static String toGitPath(@NotNull Path path) {
		// For example, C:\tmp\commit1 on Windows becomes C:/tmp/commit1; where the separator is
		// already '/', only the absolute form changes the value.
		String r = PathUtils.getAbsolutePath(path).toString().replace(File.separatorChar, '/');
		return r;
	}

	public CommitCommand(@NotNull RepoPaths repository, @NotNull GitCommandRunner commandRunner, @NotNull TempPathProvider tempFiles) {
		super(repository, commandRunner, tempFiles);

		tempFiles2 = tempFiles;
	}

	/**
	 * Amends the last commit without changing the contents of the last commit.
	 */
	public void amendWithMessage(
			@NotNull String message,
			@NotNull final OutputListener outputListener)
			throws GitException
	{
		CommandLine commandLine = new CommandLine("commit");

		// Lets the amend go through even when the rewritten commit has no changes against its
		// parent.
		commandLine.add("--allow-empty");
		commandLine.add("--amend");

		Path messageFile = writeMessageFile(message, tempFiles2);
		commandLine.add("--file=" + toGitPath(messageFile));
		// With -o and no paths after "--", already staged changes stay out of the amended commit,
		// so only the message changes.
		commandLine.add("-o"); // switch for partial commits
		commandLine.add("--");

		try {
			run(commandLine, outputListener);
		} finally {
			// Runs even when git fails, so the message file is removed unless the keep-file
			// property is set.
			deleteMessageFile(messageFile);
		}
	}

	/**
	 * Commits a set of files in sequentially applied commits.
	 * The first commit may be an amend, subsequent commits always are amendments.
	 * Throws an exception if any commit in that chain fails.
	 */
	public void commitFiles(
			List<FsPath> paths,
			String msg,
			boolean amend,
			boolean signoff,
			boolean noVerify,
			@Nullable PersonIdent2 author,
			@NotNull final OutputListener outputListener,
			ProgressSink progressSink) throws GitException
	{
		CommandLine commandLine = new CommandLine("commit");

		// No paths means nothing to commit, so git must accept an empty commit.
		if (paths.isEmpty()) {
			commandLine.add("--allow-empty");
		}

		if (amend) {
			commandLine.add("--amend");
		}
		if (signoff) {
			commandLine.add("--signoff");
		}
		if (noVerify) {
			commandLine.add("--no-verify");
		}
		addAuthorArgs(author, commandLine);
		Path messageFile = writeMessageFile(msg, tempFiles2);
		commandLine.add("--file=" + toGitPath(messageFile));

		// explicitly use "partial commit"
		commandLine.add("-o");

		try {
			if (!isPathspecFileSupported()) {
				List makeupPathChunks = splitByLength(toPaths(paths));

				// Commit each makeup path.
				boolean amendActive = false;
				try {
					Iterator iterator = new ProgressIterator(makeupPathChunks, progressSink);
					while (iterator.hasNext()) {
						// Each run gets a copy of the command line with only the paths of its own chunk.
						CommandLine chunkCommandLine = commandLine.copy();
						chunkCommandLine.addAll(checkContinuous((List) iterator.next()));

						run(chunkCommandLine, outputListener);

						// Once the first chunk is committed, each later chunk must amend it;
						// adding --amend to the base line puts it into every later copy, and it is
						// skipped when amend already set it.
						if (!amendActive && !amend) {
							commandLine.add("--amend");
						}
						amendActive = true;
					}
				} catch (GitException e) {
					// amendActive is true once any chunk has been committed, so the repository now
					// holds a partial commit. Example: with three chunks, a failure in the second
					// gives the wrapped message; a failure in the first is rethrown unchanged.
					if (amendActive) {
						throw new GitException("One of multiple commits has failed, so only a part of all selected files have been committed. You may undo the commit or fix the problem and continue to commit the remaining files with having 'amend' option set.", e);
					}
					throw e;
				}
			} else {
				runWithPathspec(commandLine, paths, outputListener, progressSink);
			}
		} finally {
			deleteMessageFile(messageFile);
		}
	}

	public void commitChanges(
			@Nullable String message,
			boolean amend,
			boolean enforceSimpleCommit,
			boolean allowEmpty,
			boolean signoff,
			boolean noVerify,
			@Nullable PersonIdent2 author,
			@NotNull final OutputListener outputListener,
			ProgressSink progressSink)
			throws GitException
	{
		// delete MERGE_HEAD, so git creates a simple (non-merge) commit
		if (enforceSimpleCommit) {
			// MERGE_HEAD in the repository's admin directory; while it exists git records the
			// commit as a merge.
			Path gitDir = GitRepository.requireAdminDir(isCached().getRootPath(), GitExecutable.homePath()).resolve("MERGE_HEAD");

			if (Files.isRegularFile(gitDir)) {
				if (!PathUtils.deleteFile(gitDir)) {
					outputListener.printError("Could not delete file " + PathUtils.getAbsolutePath(gitDir) + ".");
					throw new GitException("Could not enforce simple (not merge) commit.");
				}
			} else {
				log.debug("enforceSimpleCommit, but " + gitDir + " not found.");
			}
		}

		CommandLine commandLine = new CommandLine("commit");

		commandLine.add("--cleanup=whitespace");

		if (amend) {
			commandLine.add("--amend");
		}

		if (allowEmpty) {
			commandLine.add("--allow-empty");
		}

		if (signoff) {
			commandLine.add("--signoff");
		}
		if (noVerify) {
			commandLine.add("--no-verify");
		}

		addAuthorArgs(author, commandLine);

		Path messageFile = null;
		if (message != null) {
			messageFile = writeMessageFile(message, tempFiles2);
			commandLine.add("--file=" + toGitPath(messageFile));
		} else {
			// A null message is only valid for an amend; --no-edit then keeps the existing
			// message.
			Assertions.assertTrue(amend);
			commandLine.add("--no-edit");
		}
		try {
			run(commandLine, outputListener);
			progressSink.setProgress(1, 1);
		} finally {
			try {
				if (messageFile != null) {
					// Deleted directly rather than through deleteMessageFile, so the keep-file
					// property has no effect here.
					Files.deleteIfExists(messageFile);
				}
			} catch (IOException e) {
				throw new GitException(e);
			}
		}
	}

	/**
	 * Set the given commit author and date (creation).
	 */
	private static void addAuthorArgs(
			@Nullable final PersonIdent2 commitAuthorPerson,
			@NotNull final CommandLine commandLine) {
		if (commitAuthorPerson != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(commitAuthorPerson.getName());
			sb.append(" <");
			sb.append(commitAuthorPerson.getEmail());
			sb.append("> ");

			// Example: name N and email n@host give the argument --author='N <n@host> ', quotes
			// and trailing space included; the date comes from the same person.
			commandLine.add("--author='" + sb.toString() + "'");
			commandLine.add("--date='" + GitRepository.formatAuthorDate(commitAuthorPerson) + "'");
		}
	}
}
