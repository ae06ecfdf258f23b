/*
 * Immutable pair of a rename-detection mode and an untracked-entry count, which defaults to the
 * rename detector's commit file limit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RenameDetectionSettings {

    private final RenameDetectionMode mode;
    private final int untrackedCount;

    public RenameDetectionSettings(@NotNull RenameDetectionMode mode) {
        this(mode, RenameDetector.getCommitFileLimit());
    }

    public RenameDetectionSettings(@NotNull RenameDetectionMode mode, int untrackedCount) {
        this.mode = mode;
        this.untrackedCount = untrackedCount;
    }

    public RenameDetectionMode getMode() {
        return mode;
    }

    /**
     * The count is reported only in untrackedMissing mode; off and addedRemoved yield 0 whatever
     * was stored.
     */
    public int getUntrackedCount() {
        return mode == RenameDetectionMode.untrackedMissing ? this.untrackedCount : 0;
    }
}
