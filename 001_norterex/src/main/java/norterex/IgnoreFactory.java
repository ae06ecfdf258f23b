/*
 * Creates a non-null CommitLookupResult from a deleteTargetFile flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface IgnoreFactory {
    @NotNull
    CommitLookupResult create(boolean deleteTargetFile);
}
