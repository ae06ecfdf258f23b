/*
 * A fixed set of outcomes for whether commits may be modified, each pairing a code with a
 * user-facing message. OK carries a null message, while the other three explain the refusal. The
 * constructor is private, so these four constants, built in the static initializer, are the only
 * instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModifyBlocker {
    public static final ModifyBlocker OK;
    public static final ModifyBlocker MERGE_COMMIT_OR_BELOW;
    public static final ModifyBlocker NOT_MAIN_LINE;
    public static final ModifyBlocker NOT_GIT_FLOW_BRANCH;
    private final String code;
    private final String message;

    private ModifyBlocker(@NotNull String code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }

    @Nullable
    public String getMessage() {
        return this.message;
    }

    static {
        OK = new ModifyBlocker("ok", null);
        MERGE_COMMIT_OR_BELOW = new ModifyBlocker("mergeCommitOrBelow", "Merge commits (or commits below) can't be modified.");
        NOT_MAIN_LINE = new ModifyBlocker("notMainLine", "To modify commits of a different branch, you need to first check out this branch.");
        NOT_GIT_FLOW_BRANCH = new ModifyBlocker("notGitFlowBranch", "At least one of the affected commits does not belong to your current Git-Flow branch.");
    }
}
