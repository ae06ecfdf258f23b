package norterex;

/**
 * Takes the message of the commit chosen in the log dialog as the commit message.
 */
class MessageSelectionCallback extends OptionHandler2 {
    final SelectFromLogAction action;
    final SelectMessageFromLogDialog dialog;

    MessageSelectionCallback(SelectFromLogAction action, SelectMessageFromLogDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    protected void resetCache() {
        // Replaces whatever the commit message view holds with the chosen commit's message.
        this.action.view.setMessage(this.dialog.getMessage());
    }
}
