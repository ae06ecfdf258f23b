/*
 * Notice recommending removal of redundant credentials once GitHub is set to OAuth. It offers
 * remind-later and close actions. Both scheduleDefault and dismiss end in close(1).
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;
import norterex.ValueSink;

class GitHubOAuthNotice extends Notification2 {
  GitHubOAuthNotice(NorteRexLauncher norteRexLauncher, String id, String summary, String detail, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler) {
    super(id, summary, detail, severity, dispatcher, allowMuting, handler);
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("The GitHub Hosting Provider configuration has been set to OAuth authentication. It's recommended to get rid of redundant credentials from the Preferences, section Authentication.");
    sink.setIndex(2);
    actions.addRemindLaterAction();
    actions.addSeparator();
    actions.addCloseAction();
  }

  @Override
  protected void scheduleDefault() {
    this.close(1);
  }

  @Override
  public void dismiss() {
    // Dismissing is routed through scheduleDefault, so it gives the same close(1) as the default
    // postponement instead of the inherited dismiss.
    this.scheduleDefault();
  }
}
