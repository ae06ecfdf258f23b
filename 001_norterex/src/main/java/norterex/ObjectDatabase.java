/*
 * Reads and writes objects across a repository's objects directory and every alternate directory
 * reachable through info/alternates files. Construction discovers the directories once,
 * breadth-first from the given one, and all of them share one access counter, one DeltaBaseCache
 * and one GitObjectFactory. Lookups ask the directories in that order and stop at the first hit,
 * while range scans visit all of them. New objects are written loose into the main directory only,
 * and closing only drops open packs, which later lookups rescan.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements object database access, including the alternate object directories
 * listed in <pre>info/alternates</pre>.
 */
public class ObjectDatabase implements AutoCloseable {

    static final Logger2 LOG = Log.getLogger("git.object.database");
    private static final BooleanProperty VERIFY_CRC = new VerifyCrcProp();

    private final @NotNull Path objectsDir;
    /**
     * A single-element array, so every ObjectDirectory increments the same counter through a
     * shared reference.
     */
    private final long[] accessCount;
    private final @NotNull ObjectDirectory[] directories;

    public ObjectDatabase(@NotNull Path dir, @NotNull GitReplaceMap idMapper, @NotNull VoidAction continuationLink) {
        this.accessCount = new long[1];
        // The factory threshold is fixed here at 67108864 bytes (64 MiB).
        final GitObjectFactory objectReader = new GitObjectFactory(67108864, continuationLink);
        final DeltaBaseCache stats = new DeltaBaseCache();
        this.objectsDir = dir;
        // The CRC setting is read on each construction, so a changed VerifyCrcProp value applies
        // to databases created afterwards.
        this.directories = scanDirectories(dir, accessCount, stats, objectReader, VERIFY_CRC.getValueSynchronized(), idMapper, continuationLink);
    }

    /**
     * Package-private variant that takes the factory threshold and the CRC switch directly,
     * instead of the fixed value and the property.
     */
    ObjectDatabase(
        @NotNull Path dir,
        @NotNull GitReplaceMap idMapper,
        int totalThreshold,
        boolean enableCrc,
        @NotNull VoidAction continuationLink
    ) {
        this.accessCount = new long[1];
        final GitObjectFactory objectReader = new GitObjectFactory(totalThreshold, continuationLink);
        final DeltaBaseCache stats = new DeltaBaseCache();
        this.objectsDir = dir;
        this.directories = scanDirectories(dir, accessCount, stats, objectReader, enableCrc, idMapper, continuationLink);
    }

    @Override
    public void close() {

        closeDirectories();
    }

    /**
     * The first directory reporting the object ends the search; a null type is forwarded to each
     * directory as is.
     */
    public boolean hasObject(@NotNull Sha1Digest id, @Nullable ObjectType type) throws RepositoryException {

        for (final ObjectDirectory directory : directories) {
            if (directory.has(id, type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first directory returning a non-null object wins, so the main directory shadows
     * alternates; MissingObjectException2 is thrown only after every directory returned null.
     */
    @NotNull
    public GitObject openObject(@NotNull Sha1Digest id, @Nullable ObjectType type) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {

        for (final ObjectDirectory directory : directories) {
            final GitObject object = directory.open(id, type);
            if (object != null) {
                return object;
            }
        }
        throw new MissingObjectException2(id);
    }

    /**
     * Passes the objects whose ids lie in the range given by the prefix to the consumer.
     *
     * @param prefix   leading bytes of the object id, or null for all objects
     * @param consumer consumer to accept the objects
     */
    public void readObjectData(@Nullable byte[] prefix, @NotNull ObjectSink consumer) throws RepositoryException {

        if (prefix != null && prefix.length < 1) {
            // An empty prefix matches nothing
            return;
        }

        // Every directory is scanned with the same prefix and consumer; no deduplication happens
        // at this level.
        for (final ObjectDirectory directory : directories) {
            directory.copyTo(prefix, consumer);
        }
    }

    /**
     * The existence check spans alternates too, so an object found only in an alternate is not
     * written; otherwise a loose object goes under the main objects directory.
     */
    public void insertObject(@NotNull GitObject object) throws GitException {

        if (hasObject(object.getId(), null)) {
            LOG.debug("Object '" + object.getId() + "' already exists.");
            return;
        }

        new LooseObjectWriter(objectsDir).write(object);
    }

    public boolean exists() {

        return Files.isDirectory(objectsDir);
    }

    public static Path getObjectsDir(@NotNull Path gitDir) {

        return gitDir.resolve("objects");
    }

    public void release() {

        closeDirectories();
    }

    private void closeDirectories() {

        for (final ObjectDirectory directory : directories) {
            directory.closePacks();
        }
    }

    // Lowest id starting with the given bytes; a prefix longer than an id yields the highest id
    @Nullable
    static Sha1Digest parseIdLow(@NotNull byte[] buf) {
        // parseIdHigh returns fromWords(0, 0, 0, 0, 1) for the same input, and
        // ObjectDirectory.copyTo skips the scan when the low bound compares above the high bound.
        if (buf.length > 20) {
            return Sha1Digest.fromWords(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        // The prefix is copied over a zeroed 20-byte buffer, so prefix {0xab} gives ab followed by
        // nineteen zero bytes.
        final byte[] idBuf = new byte[20];
        System.arraycopy(buf, 0, idBuf, 0, buf.length);
        final Sha1Digest result = Sha1Digest.readFromNullable(idBuf, 0);
        return result != null ? result : Sha1Digest.fromWords(0, 0, 0, 0, 1);
    }

    // Highest id starting with the given bytes
    @Nullable
    static Sha1Digest parseIdHigh(@NotNull byte[] buf) {
        if (buf.length > 20) {
            return Sha1Digest.fromWords(0, 0, 0, 0, 1);
        }
        final byte[] idBuf = new byte[20];
        // Filling with 0xff before copying makes prefix {0xab} give ab followed by nineteen 0xff
        // bytes, the last id in that range.
        Arrays.fill(idBuf, (byte) 0xff);
        System.arraycopy(buf, 0, idBuf, 0, buf.length);
        final Sha1Digest result = Sha1Digest.readFromNullable(idBuf, 0);
        return result != null ? result : Sha1Digest.fromWords(0, 0, 0, 0, 1);
    }

    @SneakyThrows
    private static ObjectDirectory[] scanDirectories(
            @NotNull Path path,
            long[] statsCount,
            DeltaBaseCache stats,
            GitObjectFactory objectReader,
            boolean enableCrc,
            GitReplaceMap idMapper,
            VoidAction continuationLink) {

        // Without an alternates file the path is used as given, with no canonicalisation or
        // normalisation.
        if (!Files.isRegularFile(alternatesFile(path))) {
            return new ObjectDirectory[] { new ObjectDirectory(path, statsCount, stats, objectReader, idMapper, enableCrc, continuationLink) };
        }

        try {
            // Canonical keys catch cycles and the same directory reached through different
            // spellings or symlinks, so each is visited at most once.
            final Set<Path> seen = new HashSet<>();
            seen.add(canonicalPath(path));

            final List<Path> toProcess = new ArrayList<>();
            toProcess.add(path.normalize());

            final List<ObjectDirectory> result = new ArrayList<>();
            while (!toProcess.isEmpty()) {
                // Taking from the front makes the walk breadth-first, so direct alternates come
                // before their own alternates.
                final Path objectsDir = toProcess.removeFirst();
                result.add(new ObjectDirectory(objectsDir, statsCount, stats, objectReader, idMapper, enableCrc, continuationLink));

                for (final Path alternate : readAlternates(objectsDir)) {
                    if (seen.add(canonicalPath(alternate))) {
                        toProcess.add(alternate);
                    }
                }
            }
            return result.toArray(ObjectDirectory[]::new);
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    @NotNull
    private static Path canonicalPath(@NotNull Path dir) throws IOException {
        try {
            // toRealPath resolves symlinks and needs the path to exist; a mismatch with
            // PathUtils.toRealPathNormalized is only logged, and toRealPath's result is still
            // used.
            final Path result = dir.toRealPath();
            if (!result.equals(PathUtils.toRealPathNormalized(dir))) {
                LOG.error("toRealPath() problem for '" + dir + "'");
            }
            return result;
        } catch (NoSuchFileException e) {
            return dir;
        }

    }

    private static List<Path> readAlternates(Path objectsDir) throws IOException {
        final Path alternatesFile = alternatesFile(objectsDir);
        if (!Files.isRegularFile(alternatesFile(objectsDir))) {
            return Collections.emptyList();
        }

        final Path canonicalBase = canonicalPath(objectsDir);

        final List<Path> result = new ArrayList<>();

        try (BufferedReader in = Files.newBufferedReader(alternatesFile)) {
            for (String p = in.readLine(); p != null; p = in.readLine()) {
                // Relative lines resolve against the canonical base and absolute lines replace it;
                // an empty line resolves to the base itself, which canonicalises to an already
                // seen path and is skipped.
                result.add(canonicalBase.resolve(p).normalize());
            }
        }

        return result;
    }

    @NotNull
    private static Path alternatesFile(@NotNull Path objectsDir) {
        return objectsDir.resolve("info/alternates");
    }


}
