/*
 * Result of push planning: the remote to push to, the remote branch that marks a tracking push or
 * null, and whether a push is needed at all.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PushPlan {
    public final Remote pushInfo;
    public final CommitRef3 remoteBranch;
    public final boolean needsPush;

    public PushPlan(@NotNull Remote pushInfo, @Nullable CommitRef3 remote, boolean needsPush) {
        this.pushInfo = pushInfo;
        this.remoteBranch = remote;
        this.needsPush = needsPush;
    }
}
