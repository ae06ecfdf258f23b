/*
 * Callback that pushes a freshly created commit, given its id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface PushSink {
    void push(@NotNull Sha1Digest commitId);
}
