/*
 * Callback told, as one boolean, whether work is in progress.
 */
package norterex;

public interface BusyFlagListener {
    void setProgress(boolean inProgress);
}
