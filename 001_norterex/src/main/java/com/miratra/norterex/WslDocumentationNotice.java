/*
 * Notice pointing to documentation with WSL workarounds. describe offers an "Open Documentation"
 * action with id "documentation", plus remind-later and close actions. handleAction opens the page
 * for that id and passes any other id to the inherited handler.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.BrowserLauncher;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;
import norterex.ValueSink;

class WslDocumentationNotice extends Notification2 {
  WslDocumentationNotice(String id, String summary, String detail, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler) {
    super(id, summary, detail, severity, dispatcher, allowMuting, handler);
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("To work around some problems with WSL, please check our documentation.");
    sink.setIndex(2);
    actions.addAction("Open Documentation", "documentation");
    actions.addSeparator();
    actions.addRemindLaterAction();
    actions.addSeparator();
    actions.addCloseAction();
  }

  @Override
  public void handleAction(@NotNull String action) {
    // The compared id must equal the second argument given to addAction in describe.
    if ("documentation".equals(action)) {
      BrowserLauncher.open("https://docs.example/HowTos/Running-on-WSLg.html#workarounds");
    } else {
      super.handleAction(action);
    }
  }
}
