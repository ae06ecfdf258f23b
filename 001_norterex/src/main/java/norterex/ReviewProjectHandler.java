/*
 * Handles a log-window action for review notes. doAccept enables it only when the listener reports
 * the selected repository as reviewable. execute runs a background command that opens a repository
 * client and dumps the review notes database. The constructor subscribes to review removal so that
 * the action state is refreshed on the display thread, and then calls init.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ReviewProjectHandler extends BaseFileAction {
    private final ActionContext3 settingsStore;
    private final ReviewListener listener;

    public ReviewProjectHandler(@NotNull LogWindowSelection commitPanel,
                                @NotNull ActionContext3 context,
                                @NotNull ReviewListener listener) {
        // Java requires the superclass call to come first, so the null checks below run only after
        // the panel has been passed to it.
        super(commitPanel);
        if (commitPanel == null) {
            $$$reportNull$$$0(0);
        }
        if (context == null) {
            $$$reportNull$$$0(1);
        }
        if (listener == null) {
            $$$reportNull$$$0(2);
        }
        this.settingsStore = context;
        this.listener = listener;
        // The refresh goes through DisplayManager.syncExec rather than running directly inside the
        // callback.
        this.listener.onReviewRemoved(changed -> DisplayManager.syncExec(() -> refreshState()));
        init();
    }

    protected boolean canReview(@NotNull LogWindowSelection panel) {
        if (panel == null) {
            $$$reportNull$$$0(3);
        }
        RepositoryInfo repo = panel.getRepositoryOrNull();
        // When no repository is selected, the action is not offered.
        if(repo != null) {
            return this.listener.isReviewable(repo);
        } else {
            return false;
        }
    }

    protected void processUser(@NotNull LogWindowSelection panel) {
        if (panel == null) {
            $$$reportNull$$$0(4);
        }
        settingsStore.getCommandContext().execute((context, progressHandler, isCancelled, repoIndex) -> {
            // try-with-resources closes the client even if dumpDatabase throws.
            try (RepositoryClient repoClient = context.createClientEnvironment(panel.getRepository())) {
                new ReviewNotesService(repoClient).dumpDatabase();
            }
            return null;
        });
    }

    @Override
    protected boolean doAccept(@NotNull CommandAwareComponent commitPanel) {
        // Casts without a check; a component that is not a LogWindowSelection throws
        // ClassCastException.
        return this.canReview((LogWindowSelection) commitPanel);
    }

    @Override
    protected void execute(@NotNull Object commitPanel) {
        this.processUser((LogWindowSelection) commitPanel);
    }

    private static /* synthetic */ void $$$reportNull$$$0(int index) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", index != 0 ? (index != 1 ? (index != 2 ? "0" : "2") : "1") : "0");
        throw new IllegalArgumentException(string);
    }
}
