/*
 * Dialog handler whose resetCache override runs the stored amend callback; CommitAmendState hands
 * it to the pushed-commit confirmation dialog.
 */
package norterex;

class AmendConfirmAction extends OptionHandler2 {
    final Runnable action;

    AmendConfirmAction(CommitAmendState root, Runnable onAmend) {
        this.action = onAmend;
    }

    @Override
    protected void resetCache() {
        action.run();
    }
}
