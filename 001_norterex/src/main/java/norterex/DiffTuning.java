package norterex;

/**
 * Limits of the text diff.
 */
final class DiffTuning {
    /**
     * The effort limit of the sequence diff is checked once every this many steps.
     */
    static final int CHECK_INTERVAL = 1000;

    /**
     * Holds constants only and is not meant to be instantiated.
     */
    private DiffTuning() {
    }
}
