/*
 * Handles a double-click on a journal entry. When the checkout entry is enabled, a confirmation
 * dialog offers either its action or opening the log, and a listener wired to this action handles
 * the choice. When the entry is disabled, the proceed action runs at once.
 */
package norterex;

class JournalDoubleClickAction extends Action {

    final JournalPanel parent;
    final JournalCheckoutAction entry;
    final Runnable proceedAction;

    JournalDoubleClickAction(JournalPanel parent, JournalCheckoutAction entry, Runnable proceedAction) {
        this.parent = parent;
        this.entry = entry;
        this.proceedAction = proceedAction;
    }

    @Override
    protected void execute() {
        if (entry.isEnabled()) {
            String actionTag = entry.getText();
            new AffirmationDialog("sgJournalDoubleClick", "Journal", "Do you want to " + actionTag + "?",
                                  "Select either to " + actionTag + " or to open the Log for the selected commit.", entry.getText(), "Open Log", true, false, parent.graphContext).open(new JournalDoubleClickListener(this));
        }
        else {
            proceedAction.run();
        }
    }
}
