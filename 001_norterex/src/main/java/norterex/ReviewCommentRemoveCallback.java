/*
 * Callback whose resetCache hook deletes the task's single comment from the source of the task's
 * selection, through the task's owner.
 */
package norterex;

import java.util.Collections;

class ReviewCommentRemoveCallback extends OptionHandler2 {
    final ReviewCommentRemoveTask task;

    ReviewCommentRemoveCallback(ReviewCommentRemoveTask task) {
        this.task = task;
    }

    @Override
    protected void resetCache() {
        this.task.owner.deleteAll(this.task.key.getSource(), Collections.singletonList(this.task.comment));
    }
}
