/*
 * Builds a warning notification saying the Git config file is not on local disk, and keeps that
 * file's path for the message. describe sends the wording to the value sink in fragments, with the
 * path written between them by RefreshPerformanceChecker.appendPath. It then offers remind-later,
 * ignore and close actions. Dismissing goes through scheduleDefault to close(1).
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class GitConfigLocationWarning
extends Notification2
{
    /**
     * Path spliced into the message; describe is the only reader here.
     */
    final Path gitConfigPath;

    GitConfigLocationWarning( RefreshPerformanceChecker checker, String title, String text, String detailedText,
                                Severity severity, Dispatcher dispatcher, boolean dismissable, NotificationHandler notificationHandler, Path gitConfigPath )
    {
        super(title, text, detailedText, severity, dispatcher, dismissable, notificationHandler);
        this.gitConfigPath = gitConfigPath;
    }


    @Override
    public void describe(@NotNull ValueSink valueSink, @NotNull ActionSink actionSink) {
        valueSink.getLogger("Your .gitconfig file is located at ");
        RefreshPerformanceChecker.appendPath(gitConfigPath, valueSink);
        valueSink.getLogger(" which is not stored on local disk. This ");
        valueSink.setPath("may");
        valueSink.getLogger(" result in refresh performance problems.");
        // setIndex(2) follows each of the two message parts, before the next part or the actions
        // are added.
        valueSink.setIndex(2);
        valueSink.getLogger("It's recommended to change the config file location to a local directory, either by setting environment variable HOME or -- if not possible -- by specifying a local home-directory using system property 'executable.home' (to be configured in the Preferences).");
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
