package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathspecCommand extends PathCommand {
	private static final boolean pathspecFileEnabled = SystemProperties.getBoolean("debug.core.pathspecFile.enabled", true);
	private static final BooleanProperty stdinOption = new PathspecStdinProperty();
	private static final BooleanProperty keepFilesOption = new PathspecKeepProperty();
	private static final BooleanProperty forceOption = new PathspecForceProperty();
	
	@NotNull
	private final TempPathProvider tempFiles;

	protected PathspecCommand(@NotNull RepoPaths repo, @NotNull GitCommandRunner env, @NotNull TempPathProvider tempFiles) {
		super(repo, env);

		this.tempFiles = tempFiles;
	}
	
	@NotNull
	protected TempPathProvider getTempFiles() {
		TempPathProvider _returnValue = this.tempFiles;
		return _returnValue;
	}
	
	protected final boolean isPathspecFileSupported() throws Cancellation, ExecutableException {
		return GitExecutable.isVersionAtLeast(getKey(), "2.26") && pathspecFileEnabled;
	}
	
	protected final void runWithPathspec(@NotNull CommandLine cl, @NotNull List paths, @NotNull OutputListener listener, ProgressSink progress, int... acceptedReturnCodes) throws GitException {
		if (!isPathspecFileSupported()) {
			runInChunks(cl, toPaths(paths), listener, progress, acceptedReturnCodes);
			return;
		}

		if (forceOption.getValueSynchronized() || exceedsCommandLength(
			isCached().getRootPath(), paths)) {
			log.info("Using --pathspec-from-file containing following: "  + paths);

			ProcessStreams streams;
			
			Path pathspecFile = null;
			try {
				GitMessageHandler handler = new GitMessageHandler(listener, (ProgressTracker)null);
				OutputListener theOutputListener = LoggingOutputListener.wrapIfEnabled(handler);
				
				byte[] pathspecBytes = toPathspecBytes(paths);
				if (stdinOption.getValueSynchronized()) {
					ByteArrayInputStream stdin = new ByteArrayInputStream(pathspecBytes);
					streams = new PathspecStdinInput(this, theOutputListener, stdin);
					cl.add("--pathspec-from-file=-");
				} else {
					streams = new ProcessStreams(listener);
					pathspecFile = getTempFiles().createTempFile("pathspec", ".nul");
					Files.write(pathspecFile, pathspecBytes);
					cl.add("--pathspec-from-file=" + pathspecFile.toString());
				}
				cl.add("--pathspec-file-nul");
				
				int r = createRunner(cl).execute(streams, theOutputListener);
				if (r != 0 && Arrays.binarySearch(acceptedReturnCodes, r) < 0) {
					throw handler.toException(cl.getName(), r);
				}
			} catch (IOException e) {
				throw new GitException(e);
			} finally {
				if (pathspecFile != null && !keepFilesOption.getValueSynchronized()) {
					try {
						FileUtils2.deleteWithRetry(pathspecFile);
					} catch (IOException ignore) {}
				}
			}
		} else {
			runWithPaths(cl, toPaths(paths), listener, acceptedReturnCodes);
		}
	}
	
	private void runInChunks(@NotNull CommandLine cl, @NotNull List paths, @NotNull OutputListener listener, ProgressSink progress, int... acceptedReturnCodes) throws GitException {
		List chunks = splitByLength(new ArrayList(paths));
		Iterator i = new ProgressIterator(chunks, progress);
		while (i.hasNext()) {
			List chunk = (List) i.next();
			runWithPaths(cl.copy(), chunk, listener, acceptedReturnCodes);
		}
	}
	
	private void runWithPaths(@NotNull CommandLine cl, @Nullable List paths, @NotNull OutputListener listener, int... acceptedReturnCodes) throws GitException {
		if (paths != null) {
			cl.add("--");
			cl.addAll(checkContinuous(paths));
		}
		GitMessageHandler handler = new GitMessageHandler(listener, (ProgressTracker)null);
		createRunner(cl).execute(handler, acceptedReturnCodes);
	}

	private static byte[] toPathspecBytes(@NotNull List paths) throws GitException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			Iterator i = paths.iterator();
			while (i.hasNext()) {
				FsPath path = (FsPath)i.next();
				buffer.write(path.toRelativeString().getBytes(StandardCharsets.UTF_8));
				buffer.write('\u0000');
			}
			return buffer.toByteArray();
		} catch (IOException e) {
			throw new GitException(e.getMessage(), e);
		}
	}

	private static boolean exceedsCommandLength(@NotNull Path rootPath, @NotNull List paths) {
		int padding = rootPath.toAbsolutePath().toString().length() + 1 + 1;
		int sum = 0;
		Iterator i = paths.iterator();
		while (i.hasNext()) {
			FsPath path = (FsPath)i.next();
			sum += padding + path.getPathString().length();
			if (sum > 32000) {
				return true;
			}
		}
		return false;
	}
}
