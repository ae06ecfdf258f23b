package norterex;

/**
 * Flags for a line occurring in a merged view, see {@link MergedLineDiffResult}.
 */
public enum LineOrigin {
    /**
     * The code is stored per merged line in MergedLineDiffResult, so these values must stay distinct.
     */
    common((byte) 0),
    left((byte) 1),
    right((byte) 2);

    final byte code;

    LineOrigin(final byte code) {
        this.code = code;
    }
}
