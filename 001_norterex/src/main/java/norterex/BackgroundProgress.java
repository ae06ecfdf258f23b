/*
 * Progress target with a cancel flag that BackgroundOperation starts before a job and stops after
 * it.
 */
package norterex;

public interface BackgroundProgress extends Flag, ProgressSink {

    void start();

    void stop();
}
