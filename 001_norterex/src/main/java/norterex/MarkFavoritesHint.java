/*
 * Notification that explains favorites and offers remind-later and close actions; however it
 * closes, it clears RepositoryBackgroundScanner.favoriteHint, so filterFavorites may show a new
 * one later.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MarkFavoritesHint extends Notification2 {

    MarkFavoritesHint(final String id, final String key, final String title, final String message, final Severity severity, final Dispatcher dispatcher, final boolean dismissable, final NotificationHandler handler) {
        super(id, key, title, message, severity, dispatcher, dismissable, handler);
    }

    @Override
    public void describe(@NotNull final ValueSink content, @NotNull final ActionSink actionSink) {
        if (content == null) {
            throwNullArgument(0);
        }
        if (actionSink == null) {
            throwNullArgument(1);
        }
        // Each text paragraph is followed by setIndex(2), and the action list puts a separator
        // between remind-later and close.
        content.getLogger("Git repositories marked as 'favorites' will be refreshed and fetched automatically in the background.");
        content.setIndex(2);
        content.getLogger("To mark a repository as 'favorite', right-click on it in the 'Repositories' view and select 'Mark as Favorite'.");
        content.setIndex(2);

        actionSink.addRemindLaterAction();
        actionSink.addSeparator();
        actionSink.addCloseAction();
    }

    /**
     * Default scheduling and dismissal both end in close(1), so they share the cleanup done in
     * close.
     */
    @Override
    protected void scheduleDefault() {
        this.close(
                1
        );
    }

    @Override
    public void dismiss() {
        this.close(
                1
        );
    }

    @Override
    public void close(final int state) {
        super.close(state);
        // Locks on the scanner class, the same monitor filterFavorites holds while it reads and
        // sets the field.
        synchronized (RepositoryBackgroundScanner.class) {
            RepositoryBackgroundScanner.favoriteHint = null;
        }
    }

    private static void throwNullArgument(int argumentNumber) {
        String argument;
        switch (argumentNumber) {
            default: argument = "0"; break;
            case 1: argument = "1"; break;
        }
        String exceptionMessage = String.format("Argument %s for @NotNull parameter must not be null", argument);
        throw new IllegalArgumentException(exceptionMessage);
    }
}
