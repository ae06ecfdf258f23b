/*
 * Handler passed to the delete confirmation dialog. Its resetCache override has the owning
 * action's service delete the stored list within the action's context.
 */
package norterex;

import java.util.List;

class DeleteCallback extends OptionHandler2 {
    final List comments;
    final CommentDeleteAction owner;

    DeleteCallback(CommentDeleteAction owner, List comments) {
        this.owner = owner;
        this.comments = comments;
    }

    @Override
    protected void resetCache() {
        this.owner.service.deleteAll(this.owner.context, this.comments);
    }
}
