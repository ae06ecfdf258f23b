/*
 * Carries a squash dialog's results into a command. When resetCache is invoked, it reads the
 * message and the chosen author from the dialog, has the owning action build a command for the
 * first through last commit, and registers that command under the name Squash Commits.
 */
package norterex;

import java.util.List;

class SquashCommitsTask extends OptionHandler2 {
    final SquashDialog squashOperation;
    final CommandContext callback;
    final HistoryEntry firstCommit;
    final List commits;
    final AbstractSquashAction owner;

    SquashCommitsTask(AbstractSquashAction owner, SquashDialog squashOperation, CommandContext callback, HistoryEntry firstCommit, List commits) {
        this.owner = owner;
        this.squashOperation = squashOperation;
        this.callback = callback;
        this.firstCommit = firstCommit;
        this.commits = commits;
    }

    @Override
    protected void resetCache() {
        // The message must be present; the author may be null.
        String message = (String)Assertions.requireNotNull((Object)this.squashOperation.getMessage());
        PersonIdent2 author = this.squashOperation.getSelectedAuthor();
        CommandHandler handler = this.owner.createSquashCommit(this.firstCommit, (HistoryEntry)this.commits.getLast(), message, author, this.owner.rewriteCallback);
        this.callback.registerCommand(handler, new OperationName("Squash Commits"));
    }
}
