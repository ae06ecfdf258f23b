/*
 * Reads objects out of one pack file; the constructor checks the signature and version and keeps
 * the trailing checksum. readObject walks a delta chain from the requested entry toward its base,
 * stopping early at a cached result. It then applies the deltas in reverse order, from the base
 * back out to the requested entry. Byte-array results are cached per entry offset. Large type 3
 * objects use direct buffers that stay tracked until they are released or close unmaps them;
 * without deltas, they are handed out as a lazy inflating stream instead.
 */
package norterex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PackReader extends FileBackedIndex
{
    private static final byte[] PACK_SIGNATURE = { 0x50, 0x41, 0x43, 0x4b };

    @NotNull
    private final PackIndex index;
    @NotNull
    private final DeltaBaseCache deltaBaseCache;
    @NotNull
    private final GitObjectFactory repository;

    /**
     * Null when CRC checking is off, which disables every CRC step in readObject and streamObject.
     */
    private final CRC32 crc;
    private final InflatingWriter cursor;
    private final byte[] objectIdBuf;
    /**
     * Holds direct buffers not yet released; close unmaps any still listed here.
     */
    private final Set pendingBases = new HashSet<>();
    private final SizeHeaderReader entryHeader;
    private final OffsetReader offsetReader;
    private final byte[] packChecksum;

    public PackReader(
        @NotNull Path path, 
        @NotNull PackIndex index, 
        @NotNull DeltaBaseCache deltaBaseCache, 
        @NotNull GitObjectFactory repository, 
        boolean verifyCrc) throws IOException
    {
        super(path);
        this.index = index;
        this.deltaBaseCache = deltaBaseCache;
        this.repository = repository;
        this.crc = verifyCrc ? new CRC32() : null;
        this.cursor = new InflatingWriter(this);
        if (!Arrays.equals(readBytes(0, 4), PACK_SIGNATURE)) {
            throw createException("Invalid pack file signature");
        }
        int version = readInt(4);
        if (version != 2) {
            throw createException("Invalid pack file version " + version);
        }
        readInt(4);
        this.objectIdBuf = new byte[20];
        // The last 20 bytes of a pack are the SHA-1 trailer, compared with the index by PackFile.
        this.packChecksum = readBytes(size() - 20, 20);
        this.entryHeader = new SizeHeaderReader(this);
        this.offsetReader = new OffsetReader(this);
    }

    @Override
    public void close() {
        // Each holder's buffer field is cleared before unmapping, so no holder keeps a reference
        // to unmapped memory.
        for (Object object : this.pendingBases) {
            DirectBufferData buf = (DirectBufferData) object;
            ByteBuffer byteBuffer = buf.buffer;
            buf.buffer = null;
            DirectBuffers.unmap(byteBuffer);
        }
        super.close();
    }

    @NotNull
    public GitObject readObject(
        long requestedOffset, 
        @NotNull Sha1Digest id, 
        @Nullable ObjectType expectedType, 
        long expectedCrc) throws RepositoryException 
    {
        try {
            long offset = requestedOffset;
            InflateDestination data = null;
            int type;
            long size;
            ChainNode children = null;
            // The CRC covers only the requested entry: its header bytes are added after the walk,
            // then its compressed data in the one streamObject call that receives expectedCrc.
            if (this.crc != null && expectedCrc >= 0) {
                this.crc.reset();
            }
            long crcPos = requestedOffset;
            long crcEnd = -1;
            boolean firstRecord = true;
            while (true) {
                // requestedOffset moves to each base in turn, so any level of the chain can be
                // served from the cache. A hit sets expectedCrc to -1, which turns off the CRC
                // check.
                DeltaBaseData baseData = this.deltaBaseCache.get(this, requestedOffset);
                if (baseData != null) {
                    data = ByteArrayData.copyOf(baseData.data);
                    type = baseData.type;
                    size = -1;
                    expectedCrc = -1;
                    break;
                }
                byte header = readByte(offset++);
                // Bits 4-6 of the first header byte hold the type; readSizeHeader decodes the size
                // from this byte and any that follow.
                type = (header >> 4) & 0x7;
                offset = this.entryHeader.readSizeHeader(header, offset);
                size = this.entryHeader.value;

                // delta entries refer to their base by relative offset (6) or by object id (7)
                if (type != 7 && type != 6) {
                    if (firstRecord) {
                        crcEnd = offset;
                    }
                    break;
                }

                int deltaSize = GitObjectFactory.checkSize(size, id);
                long baseOffset;
                if (type == 6) {
                    offset = this.offsetReader.readOffset(offset);
                    long relative = this.offsetReader.value;
                    // An offset delta's base lies the decoded distance before this entry; an entry
                    // at 5000 with distance 1200 has its base at 3800.
                    baseOffset = requestedOffset - relative;
                    // Each node records the entry start, its delta size in depth and its header
                    // length in objectType. Nodes are pushed, so the head ends up nearest the
                    // base.
                    children = new ChainNode(children, requestedOffset, deltaSize,
                        (int)(offset - requestedOffset));
                } else {
                    readBytes(offset, this.objectIdBuf);
                    offset += this.objectIdBuf.length;
                    Sha1Digest baseId = Sha1Digest.fromBytes(this.objectIdBuf);
                    // A ref delta names its base by id, which is looked up in this pack's own
                    // index.
                    baseOffset = this.index.findOffset(baseId);
                    if (baseOffset < 0) {
                        throw new RepositoryException("Invalid ref base '" + baseId + "'");
                    }

                    children = new ChainNode(children, requestedOffset, deltaSize,
                        (int)(offset - requestedOffset));
                }
                // Only the requested entry's header end is kept for the CRC.
                if (firstRecord) {
                    crcEnd = offset;
                    firstRecord = false;
                }

                requestedOffset = baseOffset;
                offset = baseOffset;
            }
            if (this.crc != null && expectedCrc >= 0) {
                this.crc.update(readBytes(crcPos, (int)(crcEnd - crcPos)));
            }

            // The type checked here comes from the base or the cache, since delta entries carry
            // codes 6 and 7 instead.
            ObjectType objectType = ObjectType.fromCode(type);
            if (expectedType != null && objectType != expectedType) {
                throw new UnexpectedTypeException(id, objectType, expectedType);
            }

            if (data == null) {
                switch (type) {
                    case 1:
                    case 2:
                    case 4:
                        data = new ByteArrayData(GitObjectFactory.checkSize(size, id));
                        break;
                    case 3:
                        // Objects at or under the factory threshold are read fully into a byte
                        // array.
                        if (size <= this.repository.getThreshold()) {
                            data = new ByteArrayData((int) size);
                            break;
                        }
                        // A large object with no deltas is not read now; the factory gets an
                        // opener that inflates from the data offset on demand.
                        if (children == null) {
                            return this.repository.createFromStream(
                                id, objectType,
                                new InflatingStreamOpener(this, offset),
                                size);
                        }
                        DirectBufferData holder = new DirectBufferData(GitObjectFactory.checkSize(size, id));
                        data = holder;
                        this.pendingBases.add(holder);
                        break;
                    default:
                        throw new RepositoryException("Unknown type '" + type + "'");
                }
                // Only a non-delta requested entry checks its CRC here; otherwise the requested
                // entry's own delta, the node with no parent, does it.
                streamObject(offset, data, id, children == null ? expectedCrc : -1);
            }

            while (children != null) {
                ByteArrayData delta = new ByteArrayData(children.depth);
                // Delta data starts after the entry header, at the entry start plus the stored
                // header length.
                streamObject(children.offset + children.objectType, delta, id,
                    children.parent == null ? expectedCrc : -1);
                long targetSize = DeltaApplier.readVarint(delta.bytes);
                if (targetSize >= Integer.MAX_VALUE) {
                    throw new RepositoryException("Can't apply delta larger than Integer.MAX_VALUE");
                }
                int baseSize = (int)targetSize;
                if (data instanceof ByteArrayData) {
                    ByteArrayData holder = new ByteArrayData(baseSize);
                    DeltaApplier.byteCopier.applyDelta(((ByteArrayData)data).bytes, delta.bytes, holder.bytes);
                    data = holder;
                    size = baseSize;
                    // Each intermediate result is cached at its entry's offset, so later reads of
                    // objects built on it stop the walk there.
                    this.deltaBaseCache.put(
                        this, children.offset, ((ByteArrayData)data).bytes, type);
                } else {
                    DirectBufferData target = new DirectBufferData(baseSize);
                    // The target is tracked before the old base is released, so a failure in
                    // between leaves both buffers reachable from close.
                    this.pendingBases.add(target);
                    DeltaApplier.byteBufferCopier.applyDelta(((DirectBufferData)data).buffer, delta.bytes, target.buffer);
                    Assertions.assertTrue(this.pendingBases.remove(data));
                    ((DirectBufferData)data).release();
                    data = target;
                    size = baseSize;
                }
                children = children.parent;
            }

            if (data instanceof ByteArrayData) {
                return this.repository.createFromBytes(id, objectType, ((ByteArrayData)data).bytes);
            }
            DirectBufferData directData = (DirectBufferData)data;
            // The final direct buffer stays in pendingBases, so close unmaps it.
            ByteBuffer byteBuffer = directData.buffer;
            return this.repository.createFromStream(id, objectType,
                new BufferStreamOpener(this, byteBuffer, directData), size);
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    public byte[] getChecksum() {
        return this.packChecksum;
    }

    private void streamObject(
        long offset, 
        InflateDestination dest, 
        Sha1Digest id, 
        long expectedCrc) throws IOException, CorruptObjectException2 
    {
        CRC32 crc = expectedCrc >= 0 ? this.crc : null;
        // Points the single shared cursor at offset for a destination of dest.size() bytes,
        // feeding the CRC only when one is given.
        this.cursor.input.reset(offset, dest.size(), crc);
        dest.writeTo(this.cursor);
        this.cursor.inflateLoop.inflate(id, Integer.MAX_VALUE);
        if (crc != null) {
            long actualCrc = crc.getValue();
            // At this point the CRC holds the entry header added in readObject plus the compressed
            // bytes read here.
            if (expectedCrc != actualCrc) {
                throw new CorruptObjectException2(id,
                    "CRC-32 mismatch for " + id.toHexString() + ": expected=" + expectedCrc + " actual=" + actualCrc);
            }
        }
    }

}
