/*
 * Reads bytes, ints and longs from a ReadableByteChannel through one direct buffer whose unread
 * data lies between position and limit. Each read first calls ensureAvailable, which may compact
 * the buffer and then pulls from the channel once. Multi-byte values use the buffer's default
 * big-endian order. One channel read can return fewer bytes than asked for, so a short int or long
 * surfaces as an underflow rethrown as IOException. EOFException comes only when the channel is
 * exhausted and nothing is buffered.
 */
package norterex;

import java.io.EOFException;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class ChannelByteReader {
	private final ByteBuffer buffer;
	private final ReadableByteChannel channel;
	private final int bufferSize;

	public ChannelByteReader(ReadableByteChannel channel, int bufferSize) {
		this.buffer = ByteBuffer.allocateDirect(bufferSize);
		this.channel = channel;
		this.bufferSize = bufferSize;
		// Position and limit both start at zero, so the buffer reads as empty until the first
		// fill.
		this.buffer.position(0);
		this.buffer.limit(0);
	}

	public byte readByte() throws IOException {
		this.ensureAvailable(1);
		try {
			return this.buffer.get();
		} catch (BufferUnderflowException ex) {
			throw new IOException(ex);
		}
	}

	public int readInt() throws IOException {
		this.ensureAvailable(4);
		try {
			return this.buffer.getInt();
		} catch (BufferUnderflowException ex) {
			throw new IOException(ex);
		}
	}

	public long readLong() throws IOException {
		this.ensureAvailable(8);
		try {
			return this.buffer.getLong();
		} catch (BufferUnderflowException ex) {
			throw new IOException(ex);
		}
	}

	public int readBytes(byte[] bytes) throws IOException {
		Assertions.assertTrue(bytes.length <= this.bufferSize);
		int available = this.ensureAvailable(bytes.length);
		// Copies only the available bytes into the start of the array and returns that count,
		// which can be less than its length.
		this.buffer.get(bytes, 0, available);
		return available;
	}

	// fills the buffer from the channel; returns how many of the desired bytes are available
	private int ensureAvailable(int desired) throws IOException {
		if (this.buffer.remaining() >= desired) {
			return desired;
		} else {
			// Compacts when appending the wanted bytes after the current limit would reach
			// capacity. compact moves the unread bytes to the front, and position and limit are
			// then reset to cover exactly them.
			if (this.buffer.limit() + desired >= this.buffer.capacity()) {
				int cp = this.buffer.position();
				int cl = this.buffer.limit();
				this.buffer.compact();
				this.buffer.position(0);
				this.buffer.limit(cl - cp);
			}

			int op = this.buffer.position();
			int ol = this.buffer.limit();
			// Opens the free tail up to capacity for the channel to write into, then restores the
			// read window widened by the bytes read; a -1 read adds nothing.
			this.buffer.position(this.buffer.limit());
			this.buffer.limit(this.buffer.capacity());
			int read = this.channel.read(this.buffer);
			this.buffer.position(op);
			this.buffer.limit(ol + Math.max(read, 0));
			if (read == -1 && this.buffer.remaining() == 0) {
				throw new EOFException();
			} else {
				return Math.min(desired, this.buffer.limit() - this.buffer.position());
			}
		}
	}
}
