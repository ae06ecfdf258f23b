/*
 * Builds a warning notification saying the Git installation is not on a local disk. describe
 * places the stored path inline between plain text fragments with
 * RefreshPerformanceChecker.appendPath, adds the advice as a second part, and offers remind-later,
 * ignore and close actions. dismiss and scheduleDefault both end in close(1).
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class GitInstallLocationWarning
extends Notification2
{
    final Path gitInstallPath;

    GitInstallLocationWarning( RefreshPerformanceChecker checker, String title, String text, String detailedText,
                                Severity severity, Dispatcher dispatcher, boolean dismissable, NotificationHandler notificationHandler, Path gitInstallPath )
    {
        super(title, text, detailedText, severity, dispatcher, dismissable, notificationHandler);
        this.gitInstallPath = gitInstallPath;
    }


    @Override
    public void describe(@NotNull ValueSink valueSink, @NotNull ActionSink actionSink) {
        valueSink.getLogger("Your Git installation is located at ");
        // Written between the two fragments so the path reads as part of the sentence.
        RefreshPerformanceChecker.appendPath(gitInstallPath, valueSink);
        valueSink.getLogger(" which is not stored on a local disk. This ");
        valueSink.setPath("may");
        valueSink.getLogger(" result in refresh performance problems.");
        valueSink.setIndex(2);
        valueSink.getLogger("It's recommend to use a Git installation which is located on a local disk.");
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
