/*
 * Moves a history entry before or after another one, optionally squashing it into the target.
 * moveAndSquash builds the set of commits being rewritten and passes it to HistoryRewriteGuard for
 * the pushed-commits check. Only then does it register a reorder command. Squashing can add a
 * second confirmation after that check.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MoveSquashCommitAction {
    private final GlobalStashSettingsProvider stashSettings;
    private final RewriteCallback callback;
    @NotNull
    private final IgnoreFactory ignoreFactory;
    @NotNull
    private final ChangeFilter2 filter;

    public MoveSquashCommitAction(@Nullable GlobalStashSettingsProvider stashSettings, RewriteCallback callback, @NotNull IgnoreFactory ignoreFactory, @NotNull ChangeFilter2 filter) {
        this.stashSettings = stashSettings;
        this.callback = callback;
        this.ignoreFactory = ignoreFactory;
        this.filter = filter;
    }

    @NotNull
    public String getName() {
        return "Move and Squash Commit";
    }

    public void moveAndSquash(@NotNull HistoryEntry source, @NotNull HistoryEntry target, boolean after, boolean squash, boolean confirmSquash, @NotNull OperationSource listener, @NotNull CommandContext context, @NotNull ShellScope scope) {
        // The source is always rewritten; the target joins the set when the move goes before it or
        // squashes into it. Example: after=true with squash=false checks only the source.
        Set<HistoryEntry> affected = new HashSet<>();
        affected.add(source);
        if (!after || squash) {
            affected.add(target);
        }

        // Deferred: the reorder command is registered only once every confirmation passes, and it
        // carries the shared rewrite callback and stash settings.
        Runnable doMove = () -> context.registerCommand(new ReorderCommitsCommand(source.getRepository(), source.getCommitId(), target.getCommitId(), after, squash, this.callback, stashSettings, scope), listener);
        String name = this.getName();
        if (squash) {
            HistoryRewriteGuard.confirmIfPushed(affected, name, scope, ignoreFactory, filter, () -> {
                // The squash prompt comes only after the pushed-commits check; confirming it
                // through SquashConfirmListener runs doMove.
                if (confirmSquash) {
                    OptionDialog dialog = new OptionDialog("sgMoveHistoryConfirmSquash", name, "Do you want to squash the commits?", buildSquashMessage(source, target), this.getName(), false, scope);
                    dialog.show(new SquashConfirmListener(this, doMove));
                } else {
                    doMove.run();
                }

            });
        } else {
            HistoryRewriteGuard.confirmIfPushed(affected, name, scope, ignoreFactory, filter, doMove);
        }

    }

    @NotNull
    private String buildSquashMessage(@NotNull HistoryEntry source, @NotNull HistoryEntry target) {
        // Names the source and then the target by their abbreviated commit ids for the squash
        // confirmation text.
        String message = "The dragged commit " + ObjectIds.abbreviate(source.getCommitId()) + " will be cherry-picked and amend-committed to the commit " + ObjectIds.abbreviate(target.getCommitId()) + ".";
        return message;
    }
}
