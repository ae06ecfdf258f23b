package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Stdio for one process run that hands the output to a listener line by line: stdout lines go to
 * printOutput, stderr lines to printError, and stdin is empty.
 */
public class ProcessStreams implements ProcessStreamsSource {
	@NotNull
	private final OutputListener listener;
	private final OutputStream stdout;
	private final OutputStream stderr;

	public ProcessStreams(@NotNull OutputListener listener) {
		this.listener = listener;
		this.stdout = new LineStream(false);
		this.stderr = new LineStream(true);
	}

	@Override
	@NotNull
	public OutputStream getStdout() {
		return stdout;
	}

	@Override
	@NotNull
	public OutputStream getStderr() {
		return stderr;
	}

	@Override
	@NotNull
	public InputStream getStdin() {
		// A fresh empty stream per call, so the process sees end of input at once.
		return new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * Cuts the bytes into UTF-8 lines at '\n' or '\r' (git ends progress updates with '\r'); "\r\n"
	 * counts as one line end. A last line without line end is passed on when the stream is closed.
	 */
	private final class LineStream extends OutputStream {
		private final boolean error;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();
		private boolean afterCr;

		LineStream(boolean error) {
			this.error = error;
		}

		@Override
		public void write(int b) {
			// The '\n' of a "\r\n" pair is dropped, because the '\r' has already ended the line.
			if (b == '\n' && afterCr) {
				afterCr = false;
				return;
			}
			// Any other byte clears the flag, so only a '\n' right after '\r' is swallowed;
			// consecutive line ends otherwise emit empty lines.
			afterCr = b == '\r';
			if (b == '\n' || b == '\r') {
				emitLine();
			}
			else {
				line.write(b);
			}
		}

		@Override
		public void write(@NotNull byte[] b, int off, int len) {
			for (int i = off; i < off + len; i++) {
				write(b[i]);
			}
		}

		@Override
		public void close() {
			// Only a non-empty last line is emitted; a stream ending in a line end emits nothing
			// more.
			if (line.size() > 0) {
				emitLine();
			}
		}

		private void emitLine() {
			// Line ends are single bytes that never occur inside a multi-byte UTF-8 sequence, so a
			// character is never split between lines.
			String text = line.toString(StandardCharsets.UTF_8);
			line.reset();
			// Locking the outer object keeps stdout and stderr lines from reaching the listener at
			// the same time.
			synchronized (ProcessStreams.this) {
				if (error) {
					listener.printError(text);
				}
				else {
					listener.printOutput(text);
				}
			}
		}
	}
}
