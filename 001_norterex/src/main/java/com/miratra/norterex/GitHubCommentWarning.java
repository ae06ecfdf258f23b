/*
 * Notification that explains a change in commit comment display and how to turn the warning off.
 * It passes its identity, severity and dispatch settings to the base class and supplies only the
 * text.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.AppInfo;
import norterex.GitUser;
import norterex.Notification2;
import norterex.NotificationHandler;
import norterex.Severity;
import norterex.Dispatcher;
import norterex.ValueSink;

class GitHubCommentWarning extends Notification2 {

    GitHubCommentWarning(NorteRexLauncher owner, String id, String summary, String message, Severity severity, Dispatcher dispatcher, boolean interactive, NotificationHandler notificationHandler) {
        super(id, summary, message, severity, dispatcher, interactive, notificationHandler);
    }

    @Override
    public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
        // The committer name is fetched each time describe runs, not when the notification is
        // built.
        sink.getLogger("For version 22.1 we have reworked the GitHub integration from scratch; support for 'pure commit comments' had to be dropped for technical reasons. If the display of commit comments is essential for your projects, please contact " + GitUser.getCommitterName() + ".");
        // Called between the two text fragments, so the second sentence is written after the index
        // is changed to 2.
        sink.setIndex(2);
        sink.getLogger("To get rid of this warning, remove the system property (it's most likely configured in your norterex.properties).");
    }

}
