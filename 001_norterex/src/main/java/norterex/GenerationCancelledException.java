package norterex;

import java.io.IOException;

/**
 * Thrown when the generation has been cancelled.
 */
class GenerationCancelledException extends IOException {
    public GenerationCancelledException() {}
}
