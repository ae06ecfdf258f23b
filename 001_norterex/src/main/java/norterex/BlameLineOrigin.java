/*
 * Immutable record of where a run of blamed lines came from: how the copy was detected, the
 * current range, the range it had before, an optional alias range, a removed flag and an optional
 * similarity score. Each factory fixes which of these fields its kind fills: creation fills only
 * the two ranges, inPlace adds the alias and removed flag, and similar adds the score.
 * withSimilarity and promoteAlias derive new records from existing ones.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameLineOrigin {

    /**
     * A creation origin has no alias, no removal and no similarity.
     */
    public static BlameLineOrigin creation(@NotNull BlameRange current, @NotNull BlameRange before) {
        return new BlameLineOrigin(CopyDetection.CREATION, current, before, null, false, null);
    }

    /**
     * The first-line range is stored as the alias, where promoteAlias can later make it the before
     * range.
     */
    public static BlameLineOrigin inPlace(@NotNull BlameRange current, @NotNull BlameRange before, @Nullable BlameRange firstLine, boolean wasDeletion) {
        return new BlameLineOrigin(CopyDetection.IN_PLACE, current, before, firstLine, wasDeletion, null);
    }

    public static BlameLineOrigin similar(@NotNull BlameRange current, @NotNull BlameRange before, double similarity) {
        return new BlameLineOrigin(CopyDetection.SIMILARITY, current, before, null, false, Double.valueOf(similarity));
    }

    /**
     * Copies every field of info and replaces only the similarity.
     */
    public static BlameLineOrigin withSimilarity(@NotNull BlameLineOrigin info, double similarity) {
        return new BlameLineOrigin(info.type, info.current, info.before, info.alias, info.removed, Double.valueOf(similarity));
    }

    /**
     * The alias becomes the new before range; alias, removed flag and similarity are cleared, so
     * this needs an origin built with a non-null alias.
     */
    public static BlameLineOrigin promoteAlias(@NotNull BlameLineOrigin info) {
        Assertions.requireNotNull(info.alias);
        return new BlameLineOrigin(info.type, info.current, info.alias, null, false, null);
    }

    private final CopyDetection type;
    private final BlameRange current, before, alias;
    private final boolean removed;
    private final Double similarity;

    /**
     * Matches only start, end, source and revision and ignores position, so {3,5,position 3} and
     * {3,5,position 4} share a span although BlameRange.equals treats them as different.
     */
    public static boolean isSameSpan(BlameRange r1, BlameRange r2) {
        return r1.start == r2.start && r1.end == r2.end
                && Objects.equals(r1.source, r2.source)
                && Objects.equals(r1.revision, r2.revision);
    }

    private BlameLineOrigin(@NotNull CopyDetection type, @NotNull BlameRange current, @NotNull BlameRange before, @Nullable BlameRange alias, boolean removed, @Nullable Double similarity) {
        this.type = type;
        this.current = current;
        this.before = before;
        this.alias = alias;
        this.removed = removed;
        this.similarity = similarity;
    }

    @Override
    public String toString() {
        return "(type=" + type + ",cur=" + current.toString() + ",before=" + before
                + ",alias=" + alias
                + ",removed=" + removed
                + ",similarity=" + similarity + ")";
    }

    /**
     * The alias is left out of equality, so two origins that differ only in their alias are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass())
            return false;

        BlameLineOrigin o = (BlameLineOrigin)obj;
        return type == o.type && Objects.equals(current, o.current)
                && Objects.equals(before, o.before)
                && removed == o.removed
                && Objects.equals(similarity, o.similarity);
    }

    /**
     * The alias is left out here as well, which keeps the hash consistent with equals; the
     * similarity adds 0 when it is absent.
     */
    @Override
    public int hashCode() {
        return type.hashCode() ^ current.hashCode() ^ before.hashCode() ^ (removed ? 1 : 0)
                ^ (similarity != null ? similarity.hashCode() : 0);
    }

    @NotNull
    public CopyDetection getType() {
        return type;
    }

    @NotNull
    public BlameRange getCurrent() {
        return current;
    }

    @NotNull
    public BlameRange getBefore() {
        return before;
    }

    @Nullable
    public BlameRange getAlias() {
        return alias;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Nullable
    public Double getSimilarity() {
        return similarity;
    }
}
