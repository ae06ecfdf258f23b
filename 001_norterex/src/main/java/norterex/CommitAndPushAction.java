package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Commit & Push" of the commit dialog; available only when the dialog was given what it needs to
 * push.
 */
final class CommitAndPushAction extends Action {
    private final CommitPanel3 owner;
    @Nullable
    private final TripleHolder pushSupport;

    CommitAndPushAction(@NotNull CommitPanel3 owner, @Nullable TripleHolder pushSupport) {
        this.owner = owner;
        this.pushSupport = pushSupport;
    }

    @Override
    protected boolean isEnabled() {
        // Without pushSupport the action stays disabled, whatever the base state says.
        return super.isEnabled() && pushSupport != null;
    }

    @Override
    protected void execute() {
        // Takes the same prepareCommit path as a plain commit, with the flag set to true.
        owner.prepareCommit(true);
    }
}
