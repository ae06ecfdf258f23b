/*
 * Immutable range of result lines, from start to end, in one file at one revision, plus a position
 * inside or just after it. BlameLineOrigin compares its package-visible fields directly and stores
 * instances as current, before and alias ranges.
 */
package norterex;

import java.util.Objects;

public final class BlameRange {
    final FsPath source;
    final Sha1Digest revision;
    final int start, end;
    private final int position;

    public BlameRange(FsPath source, Sha1Digest revision, int resultStart, int resultEnd, int position) {
        // The position may be one past end: start 10 and end 12 allow positions 10 to 13.
        Assertions.assertTrue(resultStart <= position && position <= resultEnd + 1);
        this.source = source;
        this.revision = revision;
        this.start = resultStart;
        this.end = resultEnd;
        this.position = position;
    }

    @Override
    public String toString() {
        return source + "@" + revision + ":{" + start + "," + end + "," + position + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass())
            return false;

        BlameRange o = (BlameRange)obj;
        return Objects.equals(source, o.source) && Objects.equals(revision, o.revision)
                && Objects.equals(start, o.start) && Objects.equals(end, o.end)
                && Objects.equals(position, o.position);
    }

    @Override
    public int hashCode() {
        // XOR-combines every field that equals compares, so equal ranges get equal hashes.
        return source.hashCode() ^ revision.hashCode() ^ start ^ end ^ position;
    }

    public FsPath getSource() {
        return source;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Used by the match popup to name the origin file and commit in its preview label.
     */
    public CheckoutParams toLocation() {
        return new CheckoutParams(revision, source);
    }
}
