package norterex;

/**
 * Writes a one-line summary of the changes that a diff shows, counted as added, removed and
 * modified blocks.
 */
abstract class SummaryWriter {
    protected abstract void writeSummary(String text);

    /**
     * Starts with an empty summary, until the first diff is counted.
     */
    void install() {
        writeSummary("");
    }

    /**
     * Writes for example "2 added, 1 modified"; counts of 0 are left out, and no changes give an
     * empty summary.
     */
    void update(int added, int removed, int modified) {
        StringBuilder builder = new StringBuilder();
        append(added, "added", builder);
        append(removed, "removed", builder);
        append(modified, "modified", builder);
        writeSummary(builder.toString());
    }

    /**
     * Only a count of exactly zero is skipped. Example: update(0, 3, 1) gives "3 removed, 1
     * modified", and update(0, 0, 0) gives "".
     */
    private static void append(int count, String kind, StringBuilder builder) {
        if (count == 0) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(count).append(' ').append(kind);
    }
}
