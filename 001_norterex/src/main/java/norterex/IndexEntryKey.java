/*
 * Immutable key for a cache entry, made of a commit digest, a file mode and three long values.
 * equals and hashCode cover all five fields, so two keys match only when every field matches,
 * while getKey and getMode expose just the digest and the mode.
 */
package norterex;

import java.util.Objects;

public final class IndexEntryKey implements CacheEntryInfo {
    private final Sha1Digest commit;
    private final GitFileMode type;
    private final long timestamp, offset, extra;

    public IndexEntryKey(Sha1Digest commit, GitFileMode type, long timestamp, long offset, long extra) {
        this.commit = commit;
        this.type = type;

        this.timestamp = timestamp;
        this.offset = offset;
        this.extra = extra;
    }

    @Override
    public Sha1Digest getKey() {
        return commit;
    }

    @Override
    public GitFileMode getMode() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(commit, type, timestamp, offset, extra);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IndexEntryKey) {
            IndexEntryKey another = (IndexEntryKey) other;

            return Objects.equals(commit, another.commit) &&
                    type == another.type &&
                    timestamp == another.timestamp &&
                    offset == another.offset &&
                    extra == another.extra;
        }
        return false;
    }
}
