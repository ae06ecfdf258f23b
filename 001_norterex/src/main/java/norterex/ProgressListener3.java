package norterex;

/**
 * Receives a true or false busy flag for a running operation.
 */
public interface ProgressListener3 {
    void setProgress(boolean inProgress);
}
