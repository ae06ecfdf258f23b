/*
 * Immutable record of one LFS lock: its id, file path, optional owner name, lock time and whether
 * it came from the local cache file. Equality compares all five fields, and the hash combines the
 * same five, so equal locks hash alike.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LfsLock {
    private final String id;
    private final FsPath path;
    private final String owner;
    private final Date lockedAt;
    private final boolean local;

    /**
     * Built by LfsLockCache.readLocks, which reads the owner optionally for local-cache entries
     * and as a required value for remote ones.
     */
    LfsLock(@NotNull String id, @NotNull FsPath path, @Nullable String owner, @NotNull Date lockedAt, boolean local) {
        this.id = id;
        this.path = path;
        this.owner = owner;
        this.lockedAt = lockedAt;
        this.local = local;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LfsLock) {
            LfsLock lock = (LfsLock) obj;
            return Objects.equals(id, lock.id)
                && Objects.equals(path, lock.path)
                && Objects.equals(owner, lock.owner)
                && Objects.equals(lockedAt, lock.lockedAt)
                && local == lock.local;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Owner goes through Objects.hashCode because it is the only nullable field; local
        // contributes 1 or 0.
        return id.hashCode() ^ path.hashCode() ^ Objects.hashCode(owner) ^ lockedAt.hashCode() ^ (local ? 1 : 0);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getOwner() {
        return owner;
    }

    @NotNull
    public Date getLockedAt() {
        return lockedAt;
    }

    public boolean isLocal() {
        return local;
    }
}
