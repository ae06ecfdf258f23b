/*
 * Copies an input stream into a fixed output stream in chunks of a set size, flushing after every
 * chunk. The output is closed once input ends.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

final class StreamCopier implements InputStreamSink {
	private final OutputStream output;
	private final int bufferSize;

	public StreamCopier(@NotNull OutputStream output, int bufferSize) {
		this.output = output;
		this.bufferSize = bufferSize;
	}

	@Override
	public void copy(InputStream input) throws IOException {
		// bufferSize must be positive; with zero every read returns 0 and the loop never reaches
		// -1.
		final byte[] buff = new byte[bufferSize];
		int read = input.read(buff, 0, buff.length);
		while (read != -1) {
			output.write(buff, 0, read);
			output.flush();
			read = input.read(buff, 0, buff.length);
		}
		// Reached only on normal end of input; if a read or write throws, the output is left open.
		output.close();
	}

}
