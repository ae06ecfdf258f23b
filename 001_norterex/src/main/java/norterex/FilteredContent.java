/*
 * Content source that feeds a working-tree file to a clean filter command as its input and hands
 * the filter's output to a CopyHandler. length and apply each call processStream, which runs the
 * command again unless an earlier run with needsBuffering left its output in cachedBytes. The
 * command's run time is added to the owner's timing under the filter name. Anything collected in
 * filterMessages is logged at info.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

class FilteredContent implements SizedSource {

	final FilterManager owner;
	final Logger2 log;
	final FsPath ref;

	final String filterName;
	final Path path;
	final List command;

	/**
	 * if {@code true}, the filter output is kept in {@link #cachedBytes} and reused instead of running the filter again.
	 */
	final boolean needsBuffering;

	/**
	 * Filled by FilteringStreamHandler during the first run when needsBuffering is set; stays null
	 * otherwise, so every read reruns the filter.
	 */
	byte[] cachedBytes;

	FilteredContent(FilterManager owner, Logger2 log, FsPath ref, String filterName, Path path, List command, boolean needsBuffering) {
		this.owner = owner;
		this.log = log;
		this.ref = ref;
		this.filterName = filterName;
		this.path = path;
		this.command = command;
		this.needsBuffering = needsBuffering;
	}

	@Override
	public long length() throws IOException, GitException {
		// A one-element array lets the handler hand its count back out of the callback.
		long[] lengthHolder = new long[]{0L};
		this.processStream(new LengthReader(this, lengthHolder));
		if (this.log != null) {
			this.log.info(this.ref + ": createFilteredContentReader:computeLength: length=" + lengthHolder[0]);
		}

		return lengthHolder[0];
	}

	@Override
	public Object apply(@NotNull StreamReadCallback consumer) throws GitException {
		if (consumer == null) {
			reportNullArgument(0);
		}

		Object[] results = new Object[]{null};
		AtomicBoolean succeeded = new AtomicBoolean(false);

		try {
			this.processStream(new ResultReader(this, results, consumer, succeeded));
		} catch (IOException e) {
			throw new GitException(e);
		}

		Object result = results[0];
		// succeeded stays false when the consumer did not finish, e.g. when it threw
		// CancelException, which ResultReader swallows. The failure is logged at info on the
		// per-call log if one was given, or otherwise as a warning, and then surfaces as
		// CancelException.
		if (!succeeded.get()) {
			if (this.log != null) {
				this.log.info(this.ref + ": createFilteredContentReader:read: res == null");
			} else {
				FilterManager.LOG.warn("Filter '" + this.filterName + "' failed for " + this.ref);
			}

			throw new CancelException();
		} else {
			return result;
		}
	}

	private void processStream(CopyHandler handler) throws IOException, GitException {
		if (this.cachedBytes != null) {
			handler.copy(new ByteArrayInputStream(this.cachedBytes));
		} else {
			ByteArrayOutputStream filterMessages = new ByteArrayOutputStream();
			try (InputStream input = Files.newInputStream(this.path)) {
				long start = System.currentTimeMillis();

				// The finally block records elapsed time even when the command fails.
				try {
					this.owner.lfs.execute(this.command, this.owner.workDir, new FilteringStreamHandler(this, handler), filterMessages, input, Flag.NONE, OutputListener.SILENT);
				} finally {
					long end = System.currentTimeMillis();
					this.owner.timing.addFilterTime(end - start, this.filterName);
				}
			}

			if (filterMessages.size() > 0) {
				FilterManager.LOG.info(filterMessages.toString(StandardCharsets.UTF_8));
			}

		}
	}

	/**
	 * Throws the exception for a failed @NotNull check; the index identifies the check.
	 */
	private static void reportNullArgument(int index) {
		String format = "Argument %s for @NotNull parameter must not be null";

		Object[] arguments = new Object[1];
		switch (index) {
			case 0:
			default:
				arguments[0] = "0";
				break;
		}

		String message = String.format(format, arguments);
		throw new IllegalArgumentException(message);
	}

}
