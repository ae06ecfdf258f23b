/*
 * Dialog callbacks for the journal double-click: resetCache runs the owner's checkout entry, and
 * onCancel runs its proceed action.
 */
package norterex;

class JournalDoubleClickListener extends AbstractOptionListener {

    final JournalDoubleClickAction owner;

    JournalDoubleClickListener(JournalDoubleClickAction owner) {
        this.owner = owner;
    }

    @Override
    protected void resetCache() {
        owner.entry.run();
    }

    @Override
    protected void onCancel() {
        owner.proceedAction.run();
    }
}
