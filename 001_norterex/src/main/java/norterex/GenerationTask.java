package norterex;

import java.util.function.Consumer;

/**
 * Task request used to specify how the generation will be run.
 */
public interface GenerationTask {

    /**
     * Runs the task. Generated text is streamed to the output consumer, error output to the error consumer, and a failure of the operation is
     * reported to the task consumer.
     *
     * @param output   Consumer that will receive the output as soon as it is available.
     * @param error    Consumer that will receive the error output as soon as it is available.
     * @param task     Handler that is notified when the operation has terminated with an error.
     * @param complete Flag that can be checked to determine whether the operation was cancelled.
     */
    void run(Consumer output, Consumer error, Consumer task, Flag complete);
}
