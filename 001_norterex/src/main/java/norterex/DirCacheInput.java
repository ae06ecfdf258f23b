package norterex;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Buffered sequential reader over a dircache (index) file that knows how many bytes are left.
 */
public final class DirCacheInput implements Closeable {
	private final InputStream in;
	private final long size;
	private long position;

	/**
	 * Throws FileNotFoundException when there is no such file.
	 */
	@NotNull
	public static DirCacheInput open(@NotNull Path path) throws FileNotFoundException {
		File file = path.toFile();
		// Opened before the length is read, so a missing file fails here.
		FileInputStream stream = new FileInputStream(file);
		// A 64 KiB buffer. The size is read once here, after the stream is opened, and does not
		// follow the file afterwards.
		return new DirCacheInput(new BufferedInputStream(stream, 65536), file.length());
	}

	private DirCacheInput(@NotNull InputStream in, long size) {
		this.in = in;
		this.size = size;
	}

	/**
	 * Reads exactly len bytes or throws EOFException.
	 */
	public void readFully(byte[] buffer, int offset, int len) throws IOException {
		int done = 0;
		while (done < len) {
			int read = in.read(buffer, offset + done, len - done);
			if (read < 0) {
				throw new EOFException();
			}
			done += read;
		}
		// Position moves only after every byte has arrived; on EOFException it stays unchanged
		// even though some bytes were consumed.
		position += len;
	}

	public byte readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		position++;
		return (byte) b;
	}

	/**
	 * Skips exactly len bytes or throws EOFException.
	 */
	public void skip(long len) throws IOException {
		long left = len;
		while (left > 0) {
			long skipped = in.skip(left);
			if (skipped <= 0) {
				// skip may stop early without being at the end; one read tells the two apart.
				if (in.read() < 0) {
					throw new EOFException();
				}
				// The single byte just read counts as one skipped byte.
				skipped = 1;
			}
			left -= skipped;
		}
		position += len;
	}

	/**
	 * Bytes between the current position and the end of the file as it was when opened.
	 */
	public long remaining() {
		// Becomes negative when the file has grown and more bytes are read than its length at
		// open.
		return size - position;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
