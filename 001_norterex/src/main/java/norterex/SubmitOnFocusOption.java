/*
 * Decides whether to submit automatically after the selection of changes differs between updates.
 * update sets a sticky flag when hasChanged sees a new non-empty selection. handleCommit consumes
 * and clears that flag, returning true only when the message is empty, further is false and the
 * option is applicable.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Flag to enable submitting the message on focus.
 */
class SubmitOnFocusOption extends AbstractCommitOption {

    private boolean changed;

    public SubmitOnFocusOption(@NotNull Preferences k) {
        super("message-focus", "Submit on Focus", "ai.commitMessageGeneration.focus", k);
    }

    @Override
    public boolean update(@Nullable AiConfig q, @Nullable CommitFilter m, @Nullable CommitMessageComposer val) {
        // The previous selection must be read before super.update replaces it.
        CommitFilter x = this.changes;
        super.update(q, m, val);
        this.changed |= hasChanged(m, x);
        return false;
    }

    @Override
    public boolean handleCommit(@NotNull CommitTextHolder holder, boolean further) {
        boolean commit = this.changed && !further && holder.getMessage().text().isEmpty();
        this.changed = false;
        return commit && isApplicable();
    }

    private static boolean hasChanged(@Nullable CommitFilter x, @Nullable CommitFilter prev) {
        if (x == null) {
            return false;
        }
        Set<FsPath> stag = x.getStaged();
        Set<FsPath> unstag = x.getUnstaged();
        Set<FsPath> unctrl = x.getUntracked();
        if (unstag.isEmpty() && stag.isEmpty() && unctrl.isEmpty()) {
            return false;
        } else if (prev == null) {
            return true;
        }
        // Example: previous staged {a} and new staged {a, b} gives true; identical staged,
        // unstaged and untracked sets give false.
        return !stag.equals(prev.getStaged()) || !unstag.equals(prev.getUnstaged()) || !unctrl.equals(prev.getUntracked());
    }
}
