/*
 * Dialog handler whose resetCache passes the unmodified message to the consumer; it is used when
 * the commit message consists only of comment lines.
 */
package norterex;

import java.util.function.Consumer;

class CommitAsIsAction extends OptionHandler2 {
    final Consumer consumer;
    final String message;

    CommitAsIsAction(CommentLineHandler root, Consumer onAccept, String message) {
        this.consumer = onAccept;
        this.message = message;
    }

    @Override
    protected void resetCache() {
        consumer.accept(message);
    }
}
