/*
 * Tells whether given, possibly null, branch content is still current.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ContentFreshnessCheck {

    boolean isCurrent(@Nullable BranchContent data);
}
