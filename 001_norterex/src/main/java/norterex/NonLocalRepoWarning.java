/*
 * Builds a warning notification saying a repository is not on a local disk, naming one repository
 * path as the example. describe sends the text to the value sink in fragments and passes the words
 * "usually" and "strongly" to setPath. It then offers remind-later, ignore and close actions.
 * Dismissing closes the notification through scheduleDefault with close(1).
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class NonLocalRepoWarning
extends Notification2
{
    /**
     * A single repository path, although the message speaks of at least one.
     */
    final Path repoPath;

    NonLocalRepoWarning( RefreshPerformanceChecker checker, String title, String text, String detailedText,
                                Severity severity, Dispatcher dispatcher, boolean dismissable, NotificationHandler notificationHandler, Path repoPath )
    {
        super(title, text, detailedText, severity, dispatcher, dismissable, notificationHandler);
        this.repoPath = repoPath;
    }


    @Override
    public void describe(@NotNull ValueSink valueSink, @NotNull ActionSink actionSink) {
        valueSink.getLogger("At least one of your repositories (");
        RefreshPerformanceChecker.appendPath(repoPath, valueSink);
        valueSink.getLogger(") is not located on a local disk. This ");
        valueSink.setPath("usually");
        valueSink.getLogger(" results in refresh performance problems.");
        valueSink.setIndex(2);
        valueSink.getLogger("It's ");
        valueSink.setPath("strongly");
        valueSink.getLogger(" recommended to move all your repositories to a local disk.");
        valueSink.setIndex(2);
        actionSink.addRemindLaterAction();
        actionSink.addIgnoreAction();
        actionSink.addCloseAction();
    }

    @Override protected void scheduleDefault()
    {
        close(1);
    }

    @Override public void dismiss()
    {
        scheduleDefault();
    }
}
