/*
 * Confirmation handler that registers a branch-deletion operation on the parent action's
 * repository source for the collected refs, labelled 'Drop' plus the group label.
 */
package norterex;

import java.util.List;

class DropLocalCommitsTask extends OptionHandler2 {
    final List items;
    final DropLocalCommitsAction parent;

    DropLocalCommitsTask(final DropLocalCommitsAction parent, final List items) {
        this.parent = parent;
        this.items = items;
    }

    @Override
    protected void resetCache() {
        this.parent.context.getCommandContext().registerCommand(new DeleteBranchesOperation(this.parent.repository.getSource(), this.items), new OperationName("Drop " + this.parent.refType.getLabel()));
    }
}
