/*
 * Back button of the blame navigation history. It is enabled while the back stack holds an entry
 * below the current one, and running it steps back through the shared history. Its drop-down menu
 * lists older entries, each as a HistoryJumpAction that jumps straight to that stack index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BackHistoryAction extends Action implements RunnableHost {
    public BackHistoryAction(BlameNavigationHistory history, SessionRegistry entryLookup, DateFormatFactory dateSettings) {
        this.history = history;
        super("Back");
        this.entryLookup = entryLookup;
        this.dateSettings = dateSettings;
    }

    @Override
    protected boolean isEnabled() {
        // The last back-stack entry is the position now shown, so going back needs at least one
        // more entry below it.
        return this.history.backStack.size() >= 2;
    }

    @Override
    protected void execute() {
        this.history.goBack();
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder menu) {
        if (menu == null) {
            $$$reportNull$$$0(0);
        }

        // Caps the menu at 20 entries. An entry whose session or blame node can't be found is
        // skipped but still uses up one of the 20.
        int remaining = 20;
        // Starts just below the top entry, which is the current position, and walks toward the
        // oldest, so the most recent earlier position is listed first.
        int index = this.history.backStack.size() - 2;

        while (index >= 0 && --remaining >= 0) {
            AnchoredRef entry = (AnchoredRef) this.history.backStack.get(index);
            Pair session = this.entryLookup.getSession(entry.getAnchor());
            BlameBuilder builder = session != null ? (BlameBuilder) session.first : null;
            if (builder != null) {
                BlameNode node = builder.getPosition(entry.getRef());
                if (node != null) {
                    Commit2 commit = node.getModel().getOwner();
                    StringBuilder label = new StringBuilder();
                    // The label reads committer date, the short commit id in parentheses, then the
                    // message cut to 100 characters.
                    label.append(this.dateSettings.getDefaultFileName().getDateFormat().format(commit.getCommitterDate()));
                    label.append(" (");
                    label.append(ObjectIds.toShortString(commit.getId()));
                    label.append(") ");
                    label.append(CommitMessageUtils.shortenToLimit(commit.getMessage(), 100));
                    // Passes the stack index so the jump knows which entries above it to move to
                    // the forward stack.
                    menu.add(new HistoryJumpAction(this, label.toString(), index, entry));
                }
            }

            --index;
        }

    }

    /**
     * Throws IllegalArgumentException naming argument 0 when fillMenu receives a null menu.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch (index) {
            default:
                args[0] = "0";
                break;
        }

        String pattern;
        switch (index) {
            default:
                pattern = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        String message = String.format(pattern, args);
        switch (index) {
            default:
                throw new IllegalArgumentException(message);
        }
    }

    final BlameNavigationHistory history;
    private final SessionRegistry entryLookup;
    private final DateFormatFactory dateSettings;
}
