package norterex;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reader that throws CancelledIOException once its StopRequest reports a stop, checking only every
 * 1000th read call to keep the cost low.
 */
public final class CancellableReader extends FilterReader {
	private final StopRequest stopRequest;
	private int readCount;

	@NotNull
	public static Reader wrap(@NotNull Reader reader, @Nullable StopRequest stopRequest) {
		// Without a stop request the reader is returned unwrapped.
		Reader wrapper = stopRequest != null ? new CancellableReader(reader, stopRequest) : reader;

		return wrapper;
	}

	private CancellableReader(@NotNull Reader in, @NotNull StopRequest stopRequest) {
		super(in);

		this.stopRequest = stopRequest;
	}

	public int read() throws IOException {
		this.checkStopped();
		return super.read();
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		this.checkStopped();
		return super.read(cbuf, off, len);
	}

	// asks the stop request only on every 1000th read
	private void checkStopped() throws CancelledIOException {
		// The first call already checks, since the count starts at 0.
		if (this.readCount++ % 1000 == 0 && this.stopRequest.isStopped()) {
			throw new CancelledIOException();
		}
	}
}
