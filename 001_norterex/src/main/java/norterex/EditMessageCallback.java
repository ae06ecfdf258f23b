/*
 * A CommitSetTask for one commit id that carries a new message to the EditMessageTask that owns
 * it. When its result set arrives, applyResult calls the owner's runEdit with that set, the
 * owner's UI options, the command context and the given shell scope.
 */
package norterex;

import java.util.Set;

class EditMessageCallback extends CommitSetTask
{
    final String message;
    final CommitNodeAdapter commit;
    final EditMessageTask owner;
    
    EditMessageCallback(final EditMessageTask context, final RepoPaths paths, final Sha1Digest commitId, final String message, final CommitNodeAdapter commit) {
        super(paths, commitId);
        this.owner = context;
        this.message = message;
        this.commit = commit;
    }
    
    @Override
    protected void applyResult(final Set set, final ShellScope shellScope) {
        this.owner.runEdit(this.message, this.commit, () -> set, null, this.owner.gitData, this.owner.context2.getCommandContext(), shellScope);
    }
}
