/*
 * Bridges dialog completion to the caller: when resetCache runs, it passes the dialog's current
 * message to the consumer.
 */
package norterex;

import java.util.function.Consumer;

class MessageSelectedTask extends OptionHandler2 {

    final Consumer consumer;
    final SelectMessageFromLogDialog dialog;

    MessageSelectedTask(LogMessageSelector selector, Consumer consumer,
            SelectMessageFromLogDialog dialog) {
        this.consumer = consumer;
        this.dialog = dialog;
    }

    @Override
    protected void resetCache() {
        consumer.accept(dialog.getMessage());
    }

}
