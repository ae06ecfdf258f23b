package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Commit & Push" of the commit dialog; available only when the dialog was given what it needs to
 * push.
 */
final class CommitAndPushAction extends Action {
    private final CommitDialog owner;
    @Nullable
    private final TripleHolder pushSupport;

    CommitAndPushAction(@NotNull CommitDialog owner, @Nullable TripleHolder pushSupport) {
        this.owner = owner;
        this.pushSupport = pushSupport;
    }

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && pushSupport != null;
    }

    @Override
    protected void execute() {
        owner.prepareCommit(true);
    }
}
