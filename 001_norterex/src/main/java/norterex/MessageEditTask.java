/*
 * Background command that rewrites the message of one commit, identified by repository and id.
 * When the command reports its commit set, applyResult builds a message selector for the commit's
 * ref and hands the new message and the set to the owning editor's runEdit.
 */
package norterex;

import java.util.Set;

class MessageEditTask extends CommitSetTask {
    final GraphCommit commit;
    final String message;
    final MessageEditor owner;

    MessageEditTask(MessageEditor callback, RepoPaths repository, Sha1Digest id, GraphCommit commit, String message) {
        super(repository, id);
        this.owner = callback;
        this.commit = commit;
        this.message = message;
    }

    @Override
    protected void applyResult(Set commits, ShellScope shell) {
        final LogMessageSelector selector =
                new LogMessageSelector(commit.getTarget().getRef(), owner.scheduler.getCacheProvider(), owner.output);

        owner.runEdit(message, commit,
                () -> commits,
                selector,
                owner.output, owner.scheduler.getCommandContext(), shell);
    }
}
