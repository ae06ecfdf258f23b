/*
 * Passes reads through to the wrapped stream and calls the monitor's onProgress after each read
 * that does not return end of stream, including zero-byte reads. Skipping is unsupported and
 * throws BugException.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

class MonitoredInputStream extends FilterInputStream {
	final ProcessMonitor monitor;

	MonitoredInputStream(InputStream in, ProcessMonitor _monitor) {
		super(in);
		monitor = _monitor;
	}

	@Override
	public long skip(long n) {
		throw new BugException("not implemented");
	}

	@Override
	public int read() throws IOException {
		int r = super.read();
		if (r == -1) {
			return r;
		}

		monitor.onProgress();

		return r;
	}

	@Override
	public int read(@NotNull byte[] b) throws IOException {
		int r = super.read(b);
		if (r == -1) {
			return r;
		}

		monitor.onProgress();

		return r;
	}

	@Override
	public int read(@NotNull byte[] b, int off, int len) throws IOException {
		int r = super.read(b, off, len);
		if (r == -1) {
			return r;
		}

		monitor.onProgress();

		return r;
	}
}
