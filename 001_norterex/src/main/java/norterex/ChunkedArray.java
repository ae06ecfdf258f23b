/*
 * Stores objects at integer indices inside a movable window, split into fixed-size chunks that are
 * allocated only when a slot is written. reserveRange must be called first: it sets the window
 * start (offset) and the slot array, and later calls widen the window and move the allocated
 * chunks. getAt and setAt subtract offset and divide by chunkSize to find the chunk and column.
 * When a listener is set, it gets a trace line for each chunk that setAt allocates.
 */
package norterex;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class ChunkedArray {
	private final int chunkSize;
	private int offset;
	private Object[][] chunks;
	private int chunkCount;
	private Logger2 listener;

	public ChunkedArray(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	/**
	 * Returns true when it creates or rebuilds the layout and false when the range already fits.
	 * Example with chunkSize 4: reserveRange(10, 17) sets offset 10 and 8/4+1 = 3 slots. A later
	 * reserveRange(5, 12) widens the window to 5..21, which needs 17/4+1 = 5 slots, and shifts
	 * every element by 5.
	 */
	public boolean reserveRange(int from, int to) {
		int count = to - from + 1;
		if (this.chunks == null) {
			this.offset = from;
			this.chunks = new Object[count / this.chunkSize + 1][];
			this.chunkCount = 0;
			return true;
		}
		// The layout is kept only when from does not move below offset and the range fits in the
		// current slots. The end index is checked against the slots.
		if ((from >= this.offset) && (to - this.offset < this.chunks.length * this.chunkSize)) {
			return false;
		}
		// The new layout spans both the old slots and the requested range.
		from = Math.min(from, this.offset);
		to = Math.max(to, this.offset + this.chunks.length * this.chunkSize - 1);
		count = to - from + 1;
		this.chunkCount = 0;
		Object[][] newChunks = new Object[count / this.chunkSize + 1][];
		for (int i = 0; i < this.chunks.length; ++i) {
			Object[] chunk = this.chunks[i];
			if (chunk != null) {
				for (int j = 0; j < chunk.length; ++j) {
					// The new position is the old one plus the shift between the two offsets.
					// Because chunks are realigned to the new offset, one old chunk can spread
					// over two new ones, so chunkCount is rebuilt from the new allocations.
					int index = i * this.chunkSize + j + (this.offset - from);
					int smallChunk = index / this.chunkSize;
					int col = index % this.chunkSize;
					if (newChunks[smallChunk] == null) {
						newChunks[smallChunk] = new Object[this.chunkSize];
						++this.chunkCount;
					}
					newChunks[smallChunk][col] = this.chunks[i][j];
				}
			}
		}
		this.offset = from;
		this.chunks = newChunks;
		return true;
	}

	/**
	 * With offset 10 and chunkSize 4, getAt(15) reads chunk 1, column 1. An unallocated chunk
	 * gives null and is not allocated.
	 */
	@Nullable
	public Object getAt(int index) {
		index -= this.offset;
		int chunk = index / this.chunkSize;
		int idx = index % this.chunkSize;
		return this.chunks[chunk] != null ? this.chunks[chunk][idx] : null;
	}

	public Object setAt(int index, @Nullable Object value) {
		index -= this.offset;
		int chunk = index / this.chunkSize;
		int idx = index % this.chunkSize;
		Object[] chunkData = this.chunks[chunk];
		if (chunkData == null) {
			this.chunks[chunk] = (chunkData = new Object[this.chunkSize]);
			++this.chunkCount;
			logAllocation(index + this.offset, chunk, "set");
		}
		chunkData[idx] = value;
		return value;
	}

	public void forEachValue(Consumer consumer) {
		for (Object[] chunk : this.chunks) {
			if (chunk != null) {
				for (Object data : chunk) {
					consumer.accept(data);
				}
			}
		}
	}

	public void transformValues(Function transformer) {
		for (Object[] chunkData : this.chunks) {
			if (chunkData != null) {
				for (int j = 0; j < chunkData.length; ++j) {
					chunkData[j] = transformer.apply(chunkData[j]);
				}
			}
		}
	}

	/**
	 * Counts the slots in allocated chunks, not the reserved range.
	 */
	public int capacity() {
		return this.chunkCount * this.chunkSize;
	}

	public void setListener(Logger2 listener) {
		this.listener = listener;
	}

	/**
	 * The chunk arrays are duplicated, so writes to the copy leave this array unchanged, but the
	 * stored objects and the listener are shared.
	 */
	public ChunkedArray copy() {
		ChunkedArray copy = new ChunkedArray(this.chunkSize);
		copy.offset = this.offset;
		copy.chunkCount = this.chunkCount;
		copy.listener = this.listener;
		copy.chunks = new Object[this.chunks.length][];
		for (int i = 0; i < this.chunks.length; ++i) {
			Object[] dataChunk = this.chunks[i];
			copy.chunks[i] = (dataChunk == null ? null : Arrays.copyOf(dataChunk, dataChunk.length));
		}
		return copy;
	}

	private void logAllocation(int index, int chunkId, String action) {
		if (this.listener == null) {
			return;
		}
		this.listener.trace("Allocating row " + chunkId + " for " + index + "[" + index + "]: " + action);
	}
}
