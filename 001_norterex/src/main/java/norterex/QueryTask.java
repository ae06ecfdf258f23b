/*
 * Work run against a NodeSource, which may throw GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface QueryTask {
    void run(@NotNull NodeSource source) throws GitException;
}
