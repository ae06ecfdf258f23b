/*
 * Command that rewrites each given file with one line separator and, optionally, ends the last
 * line with it. execute walks the files with progress reporting, skips entries without a path and
 * files detected as binary, rewrites the rest, and reports each file to the listener as changed.
 * The first IO error stops the loop and is written to output and logged. No UI task is ever
 * returned.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TextFileRewriter implements CommandHandler {
	private static final Logger2 LOG2 = Log.getLogger("rewrite.text");
	private final Collection files;
	private final FileRewriter textSupport;
	private final TextFileSupportProvider fileSupport;
	private final DocumentFactory lineEndingFixer;

	public TextFileRewriter(
		@NotNull Collection files,
		@NotNull LineSeparator lineSeparator,
		boolean terminateLastLine,
		@NotNull TextFileSupportProvider fileSupport,
		@NotNull DocumentFactory lineEndingFixer
	) {
		this.files = files;
		this.fileSupport = fileSupport;
		this.lineEndingFixer = lineEndingFixer;
		// One rewriter holds the separator and end-of-file choice for all files.
		this.textSupport = new FileRewriter(lineSeparator, terminateLastLine);
	}

	@Override
	@NotNull
	public Set getCommandNames() {
		Set names = new HashSet();
		// Distinct root paths are collected, so many files in one repository yield one name.
		for (TaskContext c : (Collection<TaskContext>) this.files) {
			names.add(c.getLocation().getRootPath());
		}

		return names;
	}

	@Override
	@Nullable
	public EdtTask execute(@NotNull RepositoryClientFactory clientFactory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink monitor, @NotNull Flag cancelCheck) {
		try {
			for (TaskContext c : (Iterable<TaskContext>) new ProgressIterable(this.files, monitor)) {
				try {
					this.rewriteFile(c, output);
				} finally {
					// Runs in finally, so the listener hears about each file even when rewriting
					// it throws.
					listener.notifyChanged(c, ChangeType.EMPTY, false);
				}
			}
		} catch (IOException e) {
			output.writeOutput(e.getMessage());
			LOG2.error(e);
		}

		return null;
	}

	private void rewriteFile(TaskContext c, CommandOutputSink output) throws IOException {
		Path path;
		try {
			path = c.getPath();
		} catch (InvalidFsPathException e) {
			// entries without a file on disk are skipped
			return;
		}

		TextFileSupport support = this.fileSupport.createTextFileSupport(c, false, true);
		try {
			// The check runs before the rewrite, so a binary file is reported and left unwritten.
			this.lineEndingFixer.check(path, support);
		} catch (BinaryFileException e) {
			output.writeOutput("Skipping binary file '" + c.getCanonicalName() + "': " + e.getDetection());
			return;
		}
		this.textSupport.rewrite(path, support, support);
	}
}
