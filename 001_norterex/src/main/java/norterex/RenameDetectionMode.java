package norterex;

/**
 * Rename detection scope, ordered from none to complete detection.
 */
public enum RenameDetectionMode {
    /**
     * Rename detection is turned off.
     */
    off,
    /**
     * Renames are detected between added and removed entries.
     */
    addedRemoved,
    /**
     * Complete rename detection.
     * <p>
     * Renames are detected between added and untracked entries on one side,
     * and removed and missing entries on the other side.
     */
    untrackedMissing
}
