/*
 * Notification for the many-refs case raised by BranchesContentBuilder. Its text holds a How-To
 * link with the action key howto, which handleAction answers by opening the performance tuning
 * page in a browser. Any other action goes to the base class. Dismissing runs the default close.
 * Every close first clears the owner's warning holder, so the builder does not later snooze a
 * notification that is already gone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ManyRefsWarning extends Notification2
{
    private final String anchorKey = "howto";
    final BranchesContentBuilder owner;

    ManyRefsWarning(BranchesContentBuilder owner, String key, String htmlMessage, String shortMessage, Severity severity, Dispatcher link, boolean supportsExpansion, NotificationHandler segueNotifier) {
        super(key, htmlMessage, shortMessage, severity, link, supportsExpansion, segueNotifier);
        this.owner = owner;
    }

    @Override
    public void describe(@NotNull ValueSink writer, @NotNull ActionSink source) {
        if (writer == null) {
            throwNotNullViolation(0);
        }
        if (source == null) {
            throwNotNullViolation(1);
        }
        writer.getLogger("For details on how to workaround this problem, see the ");
        writer.setPath("Many Refs");
        writer.getLogger(" section of the ");
        writer.setPair("How-To", "howto");
        writer.getLogger(".");

        writer.setIndex(2);
        // Remind-later, ignore and close actions are offered alongside the text.
        source.addRemindLaterAction();
        source.addIgnoreAction();
        source.addCloseAction();
    }

    @Override
    public void handleAction(@NotNull String action) {
        if (action == null) {
            throwNotNullViolation(2);
        }
        if ("howto".equals(action)) {
            // Only the exact key howto opens the page.
            BrowserLauncher.open("https://docs.product.example/HowTos/Performance-Tuning.html#many-refs");
        } else {
            super.handleAction(action);
        }
    }

    @Override
    protected void scheduleDefault() {
        // Closes with code 1, the path that both dismiss and the default schedule take.
        this.close(1);
    }

    @Override
    public void dismiss() {
        this.scheduleDefault();
    }

    @Override
    public void close(int number) {
        // Cleared before the base close runs.
        this.owner.warningHolder.swapValue(null);
        super.close(number);
    }

    private static void throwNotNullViolation(int type) {
        final Object[] args = new Object[1];
        switch (type) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        final String message = String.format("Argument %s for @NotNull parameter must not be null", args);

        throw new IllegalArgumentException(message);
    }
}
