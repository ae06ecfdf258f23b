package norterex;

public interface ProgressListener5 {
    /**
     * A listener that ignores every progress report.
     */
    ProgressListener5 NOOP = (id, idx) -> {
    };

    void processing(Sha1Digest id, long count);
}
