/*
 * Reads one layer of a commit-graph file through a RandomAccessFile that stays open until close().
 * The constructor checks the header, records chunk offsets from the table of contents, loads the
 * fanout table, verifies base-layer checksums and reads the trailing checksum. Positions are
 * global across the layer chain: this layer covers firstIndex up to endIndex, after every base
 * layer's commits. findIndex maps a hash to a global position, and readCommit decodes the record
 * at a global position, resolving parent positions through layerFor into whichever layer owns
 * them. All reads share one file pointer and hashBuffer, so every read seeks first.
 */
package norterex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A graph of commits, reading from one layer of a commit-graph file.
 */
class CommitGraphLayer {

	/**
	 * Scratch buffer reused by every hash read, so each read overwrites the previous hash bytes.
	 */
	private final byte[] hashBuffer = new byte[20];

	/**
	 * fanout[b] counts this layer's OIDs whose first byte is at most b, so fanout[0xff] is the
	 * layer's commit count.
	 */
	private final int[] fanout;

	private final Sha1Digest checksum;

	/**
	 * Global position of this layer's first commit; with base layers totalling 100 commits, local
	 * entry 0 is position 100.
	 */
	private final int firstIndex;
	private final int endIndex;

	/**
	 * Ordered like the hashes in the BASE chunk, and the last entry's getCommitCount supplies
	 * firstIndex.
	 */
	private final CommitGraphLayer[] baseLayers;

	private final RandomAccessFile reader;

	/**
	 * Zero means the chunk was not listed; the constructor rejects zero for the required chunks.
	 */
	private long oidLookupOffset;
	private long commitDataOffset;
	private long extraEdgesOffset;
	private long baseChunkOffset;

	public CommitGraphLayer(Path path, CommitGraphLayer[] baseLayers) throws IOException {
		this.baseLayers = baseLayers;
		reader = new RandomAccessFile(path.toFile(), "r");
		try {
			// Header layout: signature, version 1, hash version 1, chunk count, base layer count.
			expectValue(0x43475048 /* "CGPH" */, reader.readInt());
			expectValue(1, reader.readByte());
			expectValue(1, reader.readByte());
			final byte chunkCount = reader.readByte();
			final byte baseLayerCount = reader.readByte();
			long fanoutOffset = 0;
			// The table of contents has chunkCount entries plus a terminating entry with ID 0,
			// hence chunkCount + 1 reads; ID 0 anywhere earlier is an error.
			for (int i = 0; i < chunkCount + 1; i++) {
				final int chunkID = reader.readInt();
				final long chunkOffset = reader.readLong();
				if (chunkID == 0x4f494446) { // "OIDF"; OID Fanout
					fanoutOffset = chunkOffset;
				} else if (chunkID == 0x4f49444c) { // "OIDL"; OID Lookup
					oidLookupOffset = chunkOffset;
				} else if (chunkID == 0x43444154) { // "CDAT"; Commit Data
					commitDataOffset = chunkOffset;
				} else if (chunkID == 0x45444745) { // "EDGE"; Extra Edges
					extraEdgesOffset = chunkOffset;
				} else if (chunkID == 0x42415345) { // "BASE"; Base Graphs
					baseChunkOffset = chunkOffset;
				} else if (chunkID == 0) {
					if (i != chunkCount) {
						throw new IOException("Unknown chunk ID 0 in middle of chunks");
					}
				}
				else {
					final String hexId = Integer.toHexString(chunkID);
					switch (chunkID) {
						// Listed chunks that this reader does not use are skipped, while any other
						// ID fails the open.
						case 0x47444154: // "GDAT"
						case 0x47444132: // "GDA2"
						case 0x47444f56: // "GDOV"
						case 0x47444f32: // "GDO2"
						case 0x42494458: // "BIDX"
						case 0x42444154: // "BDAT"
							break; // ignored
						default:
							throw new IOException("Unknown chunk ID '0x" + hexId + "'");
					}
				}
			}
			if (fanoutOffset == 0) {
				throw new IOException("No 'OID Fanout' chunk found");
			}
			if (oidLookupOffset == 0) {
				throw new IOException("No 'OID Lookup' chunk found");
			}
			if (commitDataOffset == 0) {
				throw new IOException("No 'Commit Data' chunk found");
			}
			// A BASE chunk is required only when the header declares base layers.
			if (baseLayerCount > 0 && baseChunkOffset == 0) {
				throw new IOException("No 'Base' chunk found");
			}
			reader.seek(fanoutOffset);
			fanout = readFanout(reader);
			if (baseChunkOffset > 0) {
				reader.seek(baseChunkOffset);
				verifyBaseHashes(baseChunkOffset, baseLayerCount);
			}
			firstIndex = baseLayers.length > 0
				? baseLayers[baseLayers.length - 1].getCommitCount()
				: 0;
			endIndex = firstIndex + fanout[0xff];
			final byte[] buffer = new byte[20];
			// The file's checksum occupies its last 20 bytes.
			final long trailerOffset = reader.length() - buffer.length;
			reader.seek(trailerOffset);
			reader.readFully(buffer);
			checksum = ObjectIds.fromRawBytes(buffer);
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/**
	 * Seeks to each 20-byte lookup entry in turn and collects every OID of this layer only.
	 */
	public Set readOids() throws IOException {
		final Set oids = new HashSet();
		for (int i = 0; i < fanout[0xff]; i++) {
			reader.seek(offset(oidLookupOffset, i, 20));
			oids.add(readNextOid());
		}
		return oids;
	}

	public int getCommitCount() {
		return firstIndex + fanout[0xff];
	}

	/**
	 * Binary search within the slice of the sorted lookup table whose hashes share v's first byte.
	 * With fanout[0x3f]=10 and fanout[0x40]=14, a hash starting 0x40 is searched among local
	 * entries 10 to 13 (high=4); a match at mid=2 returns firstIndex+12. Returns -1 for an empty
	 * slice or no match.
	 */
	public int findIndex(@NotNull Sha1Digest v) throws IOException {
		final int firstByte = v.firstByte();
		final long start = firstByte > 0 ? fanout[firstByte - 1] : 0;
		int high = (int) (fanout[firstByte] - start);
		if (high == 0) {
			return -1;
		}
		int low = 0;
		do {
			// Addition binds tighter than >>>, so this is (low + high) >>> 1.
			final int mid = low + high >>> 1;
			reader.seek(offset(oidLookupOffset, start + mid, 20));
			reader.readFully(hashBuffer);
			final int cmp = v.compareToRaw(hashBuffer, 0);
			if (cmp < 0) {
				high = mid;
			} else if (cmp == 0) {
				return firstIndex + (firstByte > 0 ? fanout[firstByte - 1] : 0) + mid;
			}
			else {
				low = mid + 1;
			}
		} while (low < high);
		return -1;
	}

	/**
	 * Converts the global position to a local one; each commit data record is 36 bytes: tree hash,
	 * two parent ints and an 8-byte time pack.
	 */
	public void readCommit(int position, CommitGraphEntry info) throws IOException {
		position -= firstIndex;
		reader.seek(offset(commitDataOffset, position, 20 + 16));
		final Sha1Digest treeId = readNextOid();
		final int parentIndex1 = reader.readInt();
		final int parentIndex2 = reader.readInt();
		final long timePack = reader.readLong();
		// upper 30 bits: generation, lower 34 bits: commit time
		final int generation = (int) (timePack >> 34);
		final long commitTime = timePack & 0x3FFFFFFFFL;
		final Sha1Digest commitId = readOid(position);
		final Sha1Digest p0Id = parentIndex1 != GIT_COMMIT_POSITION_NONE ? readObjectId(parentIndex1) : null;
		// When the top bit of the second parent is set, the remaining bits are an offset into the
		// extra edges chunk rather than a position.
		final boolean hasExtraEdges = (parentIndex2 & GIT_EXTRA_EDGES_NEEDED) == GIT_EXTRA_EDGES_NEEDED;
		Sha1Digest p1Id;
		if (parentIndex2 != GIT_COMMIT_POSITION_NONE && !hasExtraEdges) {
			Assert.isTrue(parentIndex2 >= 0);
			p1Id = readObjectId(parentIndex2);
		}
		else {
			p1Id = null;
		}
		List pids = null;
		if (hasExtraEdges) {
			// Extra edges are 4-byte positions starting at the masked offset; the entry with its
			// top bit set is the last one, and that bit is cleared before it is added.
			reader.seek(offset(extraEdgesOffset, parentIndex2 & GIT_EXTRA_EDGES_MASK, 4));
			final List indexes = new ArrayList();
			int chunk = GIT_EDGE_LAST_MASK;
			// The update clause adds each value after the body runs, so the final, masked entry is
			// included too.
			for (boolean more = true; more; indexes.add(chunk)) {
				chunk = reader.readInt();
				if ((chunk & GIT_EDGE_LAST_MASK) == GIT_EDGE_LAST_MASK) {
					more = false;
					chunk &= GIT_EXTRA_EDGES_MASK;
				}
			}
			// With extra edges, p1Id stays null and the parents after the first are reported
			// through pids.
			p1Id = null;
			pids = new ArrayList(indexes.size());
			for (final int pos : (List<Integer>) indexes) {
				pids.add(readObjectId(pos));
			}
		}
		info.set(commitId, treeId, generation, commitTime, p0Id, p1Id, pids);
	}

	public void close() throws IOException {
		reader.close();
	}

	@NotNull
	public Sha1Digest getChecksum() {
		return this.checksum;
	}

	private static final int GIT_EXTRA_EDGES_NEEDED = 0x80000000;
	private static final int GIT_EXTRA_EDGES_MASK = 0x7fffffff;
	private static final int GIT_EDGE_LAST_MASK = 0x80000000;
	private static final int GIT_COMMIT_POSITION_NONE = 0x70000000; // marks a missing parent

	/**
	 * Finds the layer that owns the global position and reads its OID at that layer's local index.
	 */
	private Sha1Digest readObjectId(final int position) throws IOException {
		final CommitGraphLayer layer = layerFor(position);
		return layer.readOid(position - layer.firstIndex);
	}

	private Sha1Digest readOid(final int position) throws IOException {
		reader.seek(offset(oidLookupOffset, position, 20));
		reader.readFully(hashBuffer);
		return ObjectIds.fromRawBytes(hashBuffer);
	}

	private void verifyBaseHashes(long offset, byte baseLayerCount) throws IOException {
		for (int i = 0; i < baseLayerCount; i++) {
			reader.seek(offset(offset, i, 20));
			reader.readFully(hashBuffer);
			final Sha1Digest hash = ObjectIds.fromRawBytes(hashBuffer);
			if (!Objects.equals(hash, baseLayers[i].checksum)) {
				throw new IOException("Inconsistent commit-graph base-file hashes");
			}
		}
	}

	private void expectValue(int expected, int actual) throws IOException {
		if (expected != actual) {
			throw new IOException("Invalid value=" + actual + ", expected=" + expected);
		}
	}

	private Sha1Digest readNextOid() throws IOException {
		reader.readFully(hashBuffer);
		return ObjectIds.fromRawBytes(hashBuffer);
	}

	/**
	 * For example, offset(start, 3, 20) is start + 60.
	 */
	private long offset(long start, long n, int size) {
		return start + n * size;
	}

	/**
	 * Positions at or above firstIndex are taken as this layer's; lower ones are matched against
	 * each base layer's range.
	 */
	private CommitGraphLayer layerFor(int position) throws IOException {
		if (position >= firstIndex) {
			return this;
		}
		for (final CommitGraphLayer layer : baseLayers) {
			if (layer.firstIndex <= position && position < layer.endIndex) {
				return layer;
			}
		}
		throw new IOException("Index " + position + " is too large.");
	}

	private static int[] readFanout(final RandomAccessFile reader) throws IOException {
		final int[] fanout = new int[256];
		for (int i = 0; i < 256; i++) {
			fanout[i] = reader.readInt();
		}
		return fanout;
	}
}
