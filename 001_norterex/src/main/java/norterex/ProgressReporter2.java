package norterex;

/**
 * Progress sink and cancel flag, with start and stop around one run.
 */
public interface ProgressReporter2 extends Flag, ProgressSink {

    void start();

    void stop();
}
