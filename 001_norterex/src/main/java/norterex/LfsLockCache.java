/*
 * Reads LFS lock state from two JSON cache files under the repository's git directory and answers
 * per-path lookups. loadLocks starts from the remote file's locks, then lets a local-file entry
 * replace the remote one at the same path. Local entries with no remote lock at their path are not
 * added. readLocks turns one file into a map from FsPath to LfsLock, logging and skipping
 * malformed entries. getLock then looks up the merged map, which nothing changes after
 * construction.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Denotes LFS locks, as read from the cache files in the repository.
 */
public class LfsLockCache {
    private static final Logger2 LOG = Log.getLogger("norterex.status");

    /**
     * The fraction after the seconds is optional, with 0 to 9 digits, and a zone or offset id must
     * follow it.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMAT;
    /**
     * Returned when locks are not queried; its backing map is the read-only Collections.emptyMap,
     * so getLock on it always returns null.
     */
    private static final LfsLockCache EMPTY = new LfsLockCache(Collections.emptyMap());

    static {
        DateTimeFormatterBuilder b = new DateTimeFormatterBuilder();
        b.appendPattern("yyyy-MM-dd'T'HH:mm:ss");
        b.appendFraction(ChronoField.MILLI_OF_SECOND, 0, 9, true);
        b.appendZoneOrOffsetId();

        TIMESTAMP_FORMAT = b.toFormatter();
    }

    /**
     * Read once, when the class is initialised, so later changes to the property are not seen
     * here; isEnabled also requires StatusScanner2.secondaryProp, which it reads on every call.
     */
    private static final boolean enabled = new LfsLocksProperty().getValueSynchronized();

    public static boolean isEnabled() {
        return enabled && StatusScanner2.secondaryProp.getValueSynchronized();
    }

    @NotNull
    public static Path localLocksPath(@NotNull GitRepository repository) {
        return repository.getGitDir().resolve("norterex/lfs-locks-local");
    }

    @NotNull
    public static Path remoteLocksPath(@NotNull GitRepository repository) {
        return repository.getGitDir().resolve("norterex/lfs-locks-remote");
    }

    /**
     * Attempts to load LFS locks from cache files.
     * Returns {@link LfsLockCache#EMPTY} without reading anything if {@code queryRemote} is false.
     *
     * @param repository The git repository
     * @param queryRemote Indicates whether to load the locks at all
     * @return LFS lock status cache
     */
    public static LfsLockCache loadLocks(GitRepository repository, boolean queryRemote) throws GitException {
        // Neither cache file is read in this case.
        if (!queryRemote) return EMPTY;

        Path localPath = localLocksPath(repository);
        Map remoteLocks = readLocks(remoteLocksPath(repository), false);
        // Copied into a HashMap because readLocks can return the read-only Collections.emptyMap,
        // and the loop below may put into this map.
        Map locks = new HashMap(remoteLocks);

        // a local lock replaces the remote one only if both have the same id
        Map localLocks = readLocks(localPath, true);
        for (FsPath path : (Set<FsPath>) localLocks.keySet()) {
            final LfsLock local = (LfsLock) localLocks.get(path);
            final LfsLock remote = (LfsLock) locks.get(path);
            // A local entry whose path has no remote lock, or whose id differs from the remote
            // one, is ignored and the remote entry, if any, stays.
            if (remote != null &&
                Objects.equals(
                    remote.getId(),
                    local.getId()
                )
            ) {
                locks.put(path, local);
            }
        }

        return new LfsLockCache(locks);
    }

    public static Map readLocks(Path localPath, boolean isLocal) throws GitException {
        // A missing file or a directory yields no locks instead of an error, and so does an empty
        // file, without invoking the parser.
        if (!Files.isRegularFile(localPath)) {
            return Collections.emptyMap();
        }
        if (PathUtils.getSize(localPath) == 0) {
            return Collections.emptyMap();
        }

        Map result = new HashMap();

        JSONArray locksJson;
        try {
            JSONParser parser = new JSONParser();
            Object json;
            try (Reader r = PathUtils.openStreamReader(localPath, true)) {
                json = parser.parse(r);
            }
            // A top-level value that is not an array is logged and yields an empty map, whereas
            // I/O and syntax errors surface as GitException.
            locksJson = json instanceof JSONArray ? (JSONArray) json : null;
            if (locksJson == null) {
                LOG.warn("Unexpected JSON type '" + json.getClass() + "' for LFS locks-cache");
                return result;
            }
        } catch (IOException | ParseException e) {
            throw new GitException(e);
        }

        for (Object lockJson : locksJson) {
            JSONObject obj = lockJson instanceof JSONObject ? (JSONObject) lockJson : null;
            if (obj == null) {
                LOG.warn("Unexpected JSON type '" + lockJson.getClass() + "' for LFS locks-cache entry");
                continue;
            }
            try {
                // requireValue throws IOException undeclared; this keeps the catch clause valid
                if (false) throw (IOException) null;
                String id = JsonHttpClient.requireValue(obj, "id", String.class);
                FsPath path = FsPath.parse(JsonHttpClient.requireValue(obj, "path", String.class));
                // Local entries may lack owner/name and then carry a null owner, while remote
                // entries must have it.
                String owner = isLocal
                    ? JsonHttpClient.getValueAt(obj, "owner/name", String.class)
                    : JsonHttpClient.requireValue(obj, "owner/name", String.class);
                // LocalDateTime.parse keeps only the date and time fields, so the zone or offset
                // in the text is dropped and the time is read in the system default zone.
                Date lockedAt = Date.from(
                    LocalDateTime
                        .parse(JsonHttpClient.requireValue(obj, "locked_at", String.class), TIMESTAMP_FORMAT)
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
                );

                // An entry whose path repeats an earlier one overwrites it.
                result.put(path, new LfsLock(id, path, owner, lockedAt, isLocal));
            } catch (IOException | DateTimeParseException e) {
                LOG.warn(e.getMessage());
            }
        }

        return result;
    }

    /**
     * Maps FsPath to LfsLock; nothing in this class modifies it after construction.
     */
    private final Map locks;

    private LfsLockCache(Map locks) {
        this.locks = locks;
    }

    @Nullable
    public LfsLock getLock(@NotNull FsPath path) {
        // Null when no lock is cached for the path.
        return (LfsLock) locks.get(path);
    }
}
