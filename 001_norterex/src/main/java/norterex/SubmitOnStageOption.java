/*
 * Requests a submit when an update shows that the index file's hash changed while the option is
 * applicable and the new index has changes.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Flag to enable submitting the message when the 'Stage' is pressed.
 */
class SubmitOnStageOption extends AbstractCommitOption {

    public SubmitOnStageOption(@NotNull Preferences k) {
        super("index-stage", "Submit on Stage", "ai.commitMessageGeneration.submitOnStage", k);
    }

    @Override
    public boolean update(@Nullable AiConfig q, @Nullable CommitFilter r, @Nullable CommitMessageComposer m) {
        CommitFilter prev = this.changes;
        super.update(q, r, m);
        // The first update, with no previous selection, never triggers. For example, hash H1 then
        // H2 with changes returns true, while H1 then H1 returns false.
        return isApplicable() && r != null && prev != null && !Objects.equals(getRemoteRef(r), getRemoteRef(prev)) && isOnStage(r);
    }

    @Nullable
    private static Sha1Digest getRemoteRef(@NotNull CommitFilter j) {
        RepoIndex snapshot = j.getRepoIndex();
        // A missing index yields null, so two missing indexes compare equal and do not trigger.
        return snapshot != null ? snapshot.getFileHash() : null;
    }

    private static boolean isOnStage(@NotNull CommitFilter f) {
        RepoIndex snapshot = f.getRepoIndex();
        return snapshot != null && snapshot.hasChanges();
    }
}
