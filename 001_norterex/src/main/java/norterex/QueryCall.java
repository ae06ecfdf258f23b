package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A built query that can be run.
 */
public interface QueryCall {

    /**
     * Runs the query and returns its result.
     */
    @NotNull Object apply () throws IOException;
}
