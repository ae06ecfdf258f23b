/*
 * A priority-1 notification about Git-Flow compatibility changes. It offers a "blog" link plus
 * ignore and close actions, and choosing that link opens a web page in the browser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitFlowAvhNotice extends Notification2 {
    GitFlowAvhNotice(String id, String title, String message, Severity severity, Dispatcher dispatcher, boolean dismissable, NotificationHandler handler) {
        super(id, title, message, severity, dispatcher, dismissable, handler);
    }

    @Override
    public void describe(@NotNull ValueSink text, @NotNull ActionSink actions) {
        // The text is written piece by piece. The setPair call adds the link whose action id
        // "blog" is matched in handleAction, so those two strings must stay equal.
        text.getLogger("With version 19.1, the internal Git-Flow implementation is now compatible with GitFlow-AVH (version 1.12).");
        text.getLogger("\n\nThis brings new features but also affects existing functionality. For details, refer to ");
        text.setPair("our blog", "blog");
        text.getLogger(".");
        text.setIndex(2);
        actions.addIgnoreAction();
        actions.addSeparator();
        actions.addCloseAction();
    }

    /**
     * Any action other than "blog" falls through to the base class, which includes the ignore and
     * close actions added in describe.
     */
    @Override
    public void handleAction(@NotNull String action) {
        if ("blog".equals(action)) {
            BrowserLauncher.open("https://www.vendor.example/blog/?p=4767");
        } else {
            super.handleAction(action);
        }
    }

    @Override
    protected void initialize() {
        setPriority(1);
    }
}
