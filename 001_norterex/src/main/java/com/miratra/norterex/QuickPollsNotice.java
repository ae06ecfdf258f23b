/*
 * Invitation to receive poll announcements. The "subscribe" action appends
 * Announcements.pollAnnouncement to owner's selected channels and closes the notice. Closing with
 * a negative value also sets owner's channel selection version to 1.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.Announcements;
import norterex.CollectionUtils;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;
import norterex.UpdateSettings;
import norterex.ValueSink;

class QuickPollsNotice extends Notification2 {
  final UpdateSettings owner;

  QuickPollsNotice(NorteRexLauncher norteRexLauncher, String id, String summary, String detail, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler, UpdateSettings selectionDialog2) {
    super(id, summary, detail, severity, dispatcher, allowMuting, handler);
    this.owner = selectionDialog2;
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("As a valued preview user, your feedback matters in shaping NorteRex's future. Get notified about Quick Polls here in the notification area. You can opt out anytime via Preferences > NorteRex Updates.");
    actions.addAction("Turn on", "subscribe");
    actions.addSeparator();
    actions.addRemindLaterAction();
    actions.addSeparator();
    actions.addCloseAction();
  }

  @Override
  public void handleAction(@NotNull String action) {
    if ("subscribe".equals(action)) {
      // Reads the current channels, appends the poll announcement and writes the result back
      // through setSelectedChannels before closing.
      this.owner.setSelectedChannels(this.owner.getSelectedChannels().append(Announcements.pollAnnouncement));
      this.close(true);
    } else {
      super.handleAction(action);
    }
  }

  @Override
  public void close(int index) {
    super.close(index);
    // Runs after super.close. Zero and positive values only reach the inherited close and leave
    // the channel selection version unchanged.
    if (index < 0) {
      this.owner.setChannelSelectionVersion(1);
    }

  }
}
