/*
 * Callback that PathFilter.matchPath invokes for each matched key; returning false stops the walk
 * and makes matchPath return false.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface KeyVisitor {
    boolean visit(PathState state, @Nullable FsPath traceSink);
}
