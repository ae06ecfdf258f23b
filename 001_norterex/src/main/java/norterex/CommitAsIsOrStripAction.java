/*
 * Handler for the keep-or-strip comment dialog: resetCache passes the original message to the
 * consumer, while the onCancel path passes the stripped text instead.
 */
package norterex;

import java.util.function.Consumer;

class CommitAsIsOrStripAction extends AbstractOptionListener {
    final Consumer consumer;
    final String message;
    final String stripped;

    CommitAsIsOrStripAction(CommentLineHandler root, Consumer onAccept, String message, String stripped) {
        this.consumer = onAccept;
        this.message = message;
        this.stripped = stripped;
    }

    @Override
    protected void resetCache() {
        consumer.accept(message);
    }

    @Override
    protected void onCancel() {
        consumer.accept(stripped);
    }

}
