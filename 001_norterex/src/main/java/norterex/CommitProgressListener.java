/*
 * Callback told about each commit as it is processed, together with a count; NOOP ignores every
 * call.
 */
package norterex;

public interface CommitProgressListener {
    CommitProgressListener NOOP = (id, idx) -> {
    };

    void processing(Sha1Digest id, long count);
}
