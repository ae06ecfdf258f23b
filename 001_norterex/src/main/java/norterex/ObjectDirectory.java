/*
 * Serves one objects directory, looking in its pack files before its loose objects for presence
 * checks, single reads and prefix-range scans. The pack list is opened lazily on first use, sorted
 * newest first, and kept until closePacks drops it, after which the next call rescans the pack
 * folder. Successful reads bump a counter array shared with the other directories of the same
 * ObjectDatabase.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ObjectDirectory {

    private final Path dir;
    private final long[] accessCount;
    private final DeltaBaseCache stats;
    private final GitObjectFactory objectReader;
    private final GitReplaceMap idMapper;
    private final boolean verifyCrc;
    private final VoidAction continuationLink;
    private final LooseObjectReader looseObjects;
    /**
     * Null until the first loadPacks call, and again after closePacks.
     */
    private @Nullable PackFile [] packs;

    public ObjectDirectory(
        Path dir,
        long[] accessCount,
        DeltaBaseCache stats,
        GitObjectFactory objectReader,
        GitReplaceMap idMapper,
        boolean verifyCrc,
        VoidAction continuationLink
    ) {
        this.dir = dir;
        this.accessCount = accessCount;
        this.stats = stats;
        this.objectReader = objectReader;
        this.idMapper = idMapper;
        this.verifyCrc = verifyCrc;
        this.continuationLink = continuationLink;
        this.looseObjects = new LooseObjectReader(dir, objectReader);
    }

    @Override
    public String toString() {
        return this.dir.toString();
    }

    /**
     * Unlike open, the id is not run through idMapper here; packs are probed with copyObject
     * before the loose store.
     */
    public boolean has(@NotNull Sha1Digest id, @Nullable ObjectType type) throws RepositoryException {

        for (final PackFile packfile : loadPacks()) {
            if (packfile.copyObject(id, type)) {
                return true;
            }
        }
        return looseObjects.hasObject(id, type);
    }

    @Nullable
    public GitObject open(@NotNull Sha1Digest id, @Nullable ObjectType objectType) throws CorruptObjectException2, UnexpectedTypeException {

        // Both packs and loose objects are searched under the id idMapper resolves to.
        final Sha1Digest finalId = idMapper.resolve(id);
        for (final PackFile packfile : loadPacks()) {
            final GitObject object = packfile.getObject(finalId, objectType);
            if (object != null) {
                accessCount[0]++;
                return object;
            }
        }

        final GitObject object = looseObjects.readObject(finalId, objectType);
        if (object != null) {
            accessCount[0]++;
            return object;
        }
        return null;
    }

    public void copyTo(@Nullable byte[] prefix, @NotNull ObjectSink consumer) throws RepositoryException {

        Sha1Digest idLow = null;
        Sha1Digest idHigh = null;

        // With no prefix both bounds stay null and are passed that way to every pack and to the
        // loose walk.
        if (prefix != null) {
            idLow = ObjectDatabase.parseIdLow(prefix);
            idHigh = ObjectDatabase.parseIdHigh(prefix);
            // This return covers prefixes longer than 20 bytes, whose low bound is built from
            // Integer.MAX_VALUE words and whose high bound is fromWords(0, 0, 0, 0, 1).
            if (idLow != null && idHigh != null && idLow.compareTo(idHigh) > 0) {
                return;
            }
        }

        for (final PackFile pack : loadPacks()) {
            pack.forEachInRange(idLow, idHigh, consumer);
        }

        looseObjects.walkObjects(idLow, idHigh, consumer);
    }

    public void closePacks() {

        if (packs != null) {
            for (final PackFile pack : packs) {
                pack.close();
            }
            // Clearing the array makes the next loadPacks call rescan the pack folder, so packs
            // added since then are picked up.
            packs = null;
        }
    }

    private PackFile[] loadPacks() {

        if (packs == null) {
            // Opens every pack under dir/pack once; has, open and copyTo then reuse the same
            // array.
            packs = scanPacks(dir.resolve("pack"), stats, objectReader, verifyCrc, continuationLink).toArray(PackFile[]::new);
        }

        return packs;
    }

    @SneakyThrows
    private static List<PackFile> scanPacks(Path dir, DeltaBaseCache stats, GitObjectFactory objectReader, boolean verifyCrc, VoidAction continuationLink) {
        final List<PackFile> packs = new ArrayList<>();
        boolean success = false;
        try {
            // A directory without a pack folder simply has no packs; success stays false here, but
            // there is nothing to close.
            if (!Files.isDirectory(dir)) {
                return Collections.emptyList();
            }

            for (final Path idxFile : (List<Path>) FileUtils2.listChildren(dir)) {
                // Packs are found only through their .idx files; a .pack without an index is never
                // opened here.
                if (!idxFile.getFileName().toString().endsWith(".idx")) {
                    continue;
                }

                final PackFile pack;
                try {
                    pack = PackFile.open(idxFile, objectReader, stats, continuationLink, verifyCrc);
                } catch (RepositoryException e) {
                    final String detail = e.getDetail();
                    throw new RepositoryException(e, "Failed to read pack '" + idxFile + "'.",
                            "Either the .pack-file or the .idx-file seems to be corrupted. " +
                                    "Command line Git should report similar problems when invoking e.g. " +
                                    "'git show 12345678'. " +
                                    "If this is the case, " +
                                    "the easiest solution will be to get a fresh clone. " +
                                    "You may also try to rename the offending .pack- " +
                                    "and .idx-file to .pack~ and .idx~." +
                                    (detail != null ? "\n\n" + detail : ""));
                }

                // A null pack is logged as a missing .pack file and skipped, so one such index
                // does not fail the whole scan.
                if (pack == null) {
                    ObjectDatabase.LOG.warn("Pack file for index " + idxFile + " does not exist.");
                    continue;
                }

                packs.add(pack);
            }

            // Most recently modified packs first
            packs.sort((a, b) -> -Long.compare(a.getLastModified(), b.getLastModified()));
            // Reached only after sorting; the comparator negates Long.compare, so for times 200
            // and 100 the 200 pack is probed first. From here the finally block leaves the packs
            // open for the caller.
            success = true;
            return packs;
        } catch(IOException e) {
            // I/O errors from listing the folder are wrapped, and the finally block then closes
            // whatever was opened.
            throw new RepositoryException(e);
        } finally {
            // Close the packs opened so far if scanning failed
            if (!success) {
                for (final PackFile pack : packs) {
                    pack.close();
                }
            }

        }
    }

}
