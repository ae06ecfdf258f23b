/*
 * Drop action that moves a dragged commit onto a target commit through the view model's
 * moveAndSquash, with both nodes wrapped for the repository. With confirmation enabled, the title
 * is "Squash" when either commit is in the other's info entries, and the view model's name
 * otherwise. Without confirmation, the title is "Move Commit".
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class MoveCommitAction implements DropAction {
    private final boolean mergeRequiresConfirm;
    private final boolean confirmationEnabled;
    private final ActionContext3 commitsPopup;
    private final CommitNodeAdapter sourceCommits;
    private final CommitNodeAdapter targetCommits;
    private final String title;
    final AbstractDropTarget owner;

    protected MoveCommitAction(AbstractDropTarget owner, CommitNode source, CommitNode target, boolean mergeRequiresConfirm, boolean confirmationEnabled, @NotNull RepositoryInfo repository, @NotNull ActionContext3 commitsPopup) {
        this.owner=owner;

        this.mergeRequiresConfirm = mergeRequiresConfirm;
        this.confirmationEnabled = confirmationEnabled;
        this.commitsPopup = commitsPopup;
        sourceCommits = new CommitNodeAdapter(source, repository);
        targetCommits = new CommitNodeAdapter(target, repository);
        title = confirmationEnabled?describe(source, target):"Move Commit";
    }

    @Override
    @NotNull
    public String getTitle() {
        String title = this.title;
        return title;
    }

    @Override
    @NotNull
    public String getDescription() {
        String title = this.title;
        return title;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isAutoExecutable() {
        // Runs without further choice when confirmation is enabled or the shared modifier property
        // currently reads true.
        return confirmationEnabled || AbstractDropTarget.modifierProp.getValueSynchronized();
    }

    @Override
    public void execute() {
                owner.viewModel.moveAndSquash(sourceCommits, targetCommits, mergeRequiresConfirm, confirmationEnabled, false, new OperationName("Move"), commitsPopup.getCommandContext(), commitsPopup.getShellScope());
    }

    private String describe(CommitNode source, CommitNode target) {
        // Checks both directions, e.g. source listed in target's entries or target listed in
        // source's; either one gives "Squash".
        return !hasParent(source, target) && !hasParent(target, source)?owner.viewModel.getName():"Squash";
    }

    /**
     * True when node's commit id equals one of other's info entries. A null id or a null list
     * gives false, and so does an empty list.
     */
    private boolean hasParent(CommitNode node, CommitNode other) {
        Sha1Digest v = node.getCommitId();
        List list = other.getInfoEntries();
        if(v != null && list != null) {
            Iterator iterator = list.iterator();
            Sha1Digest v1;
            while(iterator.hasNext()) {
                v1 = (Sha1Digest)iterator.next();
                if(v1.equals(v)) {
                    return true;
                }
            }
        }
        return false;
    }
}
