/*
 * Pairs a pack index with its .pack file and answers membership, range and object queries for that
 * one pack. open checks that both files exist and parses the index as version 2, falling back to
 * version 1. It rejects the pair when the index's recorded pack checksum differs from the pack's
 * trailer. Each query runs the lock action first and wraps IOException in RepositoryException.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PackFile implements AutoCloseable
{
    private final long lastModified;
    @NotNull
    private final VoidAction lock;
    private PackReader reader;
    private PackIndex index;

    @Nullable
    static PackFile open(
        @NotNull Path indexPath, 
        @NotNull GitObjectFactory factory, 
        @NotNull DeltaBaseCache cache, 
        @NotNull VoidAction lock,
        boolean verifyCrc) throws RepositoryException
    {
        if (!Files.exists(indexPath)) {
            throw new RepositoryException("Pack index " + indexPath + " does not exist.");
        }
        // Returns null rather than throwing when no .pack file sits beside the index.
        Path packPath = indexToPackPath(indexPath);
        if (packPath == null || !Files.exists(packPath)) {
            return null;
        }
        try {
            PackIndex index;
            try {
                index = new PackIndexV2(indexPath);
            } catch (PackFormatException error) {
                // If the version 1 parser also fails, the original version 2 error is rethrown
                // instead of the version 1 one.
                try {
                    index = new PackIndexV1(indexPath);
                } catch (IOException ignored) {
                    throw error;
                }
            }
            PackReader reader = new PackReader(packPath, index, cache, factory, verifyCrc);
            if (!Arrays.equals(index.getPackChecksum(), reader.getChecksum())) {
                throw new RepositoryException("Invalid pack '" + packPath + "': checksum mismatch with index-file");
            }
            // The modification time is captured once here, so getLastModified reports the pack as
            // it was opened.
            return new PackFile(reader, index, Files.getLastModifiedTime(packPath).toMillis(), lock);
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    private PackFile(
        @NotNull PackReader reader, 
        @NotNull PackIndex index, 
        long lastModified, 
        @NotNull VoidAction lock)
    {
        this.reader = reader;
        this.index = index;
        this.lastModified = lastModified;
        this.lock = lock;
    }

    @Override
    public void close() {
        this.lock.run();
        this.index.close();
        // After close, neither the index nor the reader may be used; both are released and
        // cleared.
        this.index = null;
        this.reader.close();
        this.reader = null;
    }

    public void forEachInRange(
        @Nullable Sha1Digest first, 
        @Nullable Sha1Digest last, 
        @NotNull ObjectSink consumer) throws RepositoryException 
    {
        // Both bounds are given or both are null; null covers every object in the index.
        Assertions.assertTrue((first == null) == (last == null));
        this.lock.run();

        try {
            // the index throws RepositoryException undeclared; this keeps the catch clauses valid
            if (false) throw (RepositoryException) null;
            long firstIndex = 0;
            long lastIndex = this.index.getObjectCount() - 1;
            if (first != null && last != null) {
                Assertions.assertTrue(first.compareTo(last) <= 0);
                // A missing id comes back as -(insertion point) - 1. The start becomes the first
                // id at or after first, and the end becomes the last id before last. For example,
                // insertion points 2 and 4 give findIndex results -3 and -5, so indexes 2..3 are
                // visited.
                firstIndex = this.index.findIndex(first);
                if (firstIndex < 0) {
                    firstIndex = -firstIndex - 1;
                }
                lastIndex = this.index.findIndex(last);
                if (lastIndex < 0) {
                    lastIndex = -lastIndex - 2;
                }
                // An empty range leaves lastIndex at firstIndex - 1, so the loop runs zero times.
                Assertions.assertTrue(lastIndex >= firstIndex - 1);
            }
            for (long i = firstIndex; i <= lastIndex; i++) {
                consumer.accept(this.index.getObjectId(i));
            }
        } catch (RepositoryException ex) {
            throw ex;
        } catch (IOException | GitException e) {
            throw new RepositoryException(e);
        }
    }

    public boolean copyObject(
        @NotNull Sha1Digest id, 
        @Nullable ObjectType type) throws RepositoryException 
    {
        this.lock.run();
        try {
            long offset = this.index.findOffset(id);
            if (offset < 0) {
                return false;
            }
            // With no type given, presence in the index is enough.
            if (type == null) {
                return true;
            }
            try {
                // The type check reads the whole object and then discards it; -1 skips CRC
                // verification.
                this.reader.readObject(offset, id, type, -1);
                return true;
            } catch (UnexpectedTypeException ex) {
            }
            return false;
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * SneakyThrows lets the wrapped exception propagate even though the method declares none.
     */
    @Nullable
    @SneakyThrows
    public GitObject getObject(
        @NotNull Sha1Digest id, 
        @Nullable ObjectType type)
    {
        this.lock.run();
        try {
            long indexPos = this.index.findIndex(id);
            if (indexPos < 0) {
                return null;
            }
            long offset = this.index.offsetAt(indexPos);
            // An offset of -1 is treated like an id that is absent from the index.
            if (offset == -1) {
                return null;
            }
            // The index's stored CRC lets the reader verify the entry when the pack was opened
            // with CRC checking.
            return this.reader.readObject(offset, id, type, this.index.crcAt(indexPos));
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    public long getLastModified() {
        return this.lastModified;
    }

    @Nullable
    private static Path indexToPackPath(@NotNull Path indexPath) {
        Path dir = indexPath.getParent();
        String file = indexPath.getFileName().toString();
        int dot = file.lastIndexOf(".");
        if (dot == -1) {
            return null;
        }
        // Swaps the last extension, so pack-1.idx resolves to pack-1.pack in the same directory; a
        // name with no dot yields null.
        return dir.resolve(file.substring(0, dot) + ".pack");
    }
}
