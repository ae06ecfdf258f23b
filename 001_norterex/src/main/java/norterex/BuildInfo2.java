/*
 * Read-only revision and branch of a build; either may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface BuildInfo2 {
    @Nullable
    String getRevision();

    @Nullable
    String getBranch();
}
