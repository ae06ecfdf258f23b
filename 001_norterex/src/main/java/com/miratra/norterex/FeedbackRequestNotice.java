/*
 * Notification asking users for feedback, with two entries whose action ids open external pages
 * through BrowserLauncher. Any other action id goes to the inherited handleAction, and
 * scheduleDefault postpones with a fixed period of 7.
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

class FeedbackRequestNotice extends Notification2 {
  FeedbackRequestNotice(String id, String summary, String detail1, String detail2, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler) {
    super(id, summary, detail1, detail2, severity, dispatcher, allowMuting, handler);
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("Let us and other users know why you prefer NorteRex over other Git clients or what parts of NorteRex still need work!");
    sink.setIndex(2);
    sink.setFlag(false);
    sink.getLogger("share the pros and cons at ");
    // The second argument is the action id. It must equal the string that handleAction compares
    // with equals, or clicking the entry falls through to super.handleAction.
    sink.setPair("stackshare.io", "stackshare");
    sink.setIndex(1);
    sink.setFlag(false);
    sink.getLogger("vote at ");
    sink.setPair("alternativeto.net", "alternativesto");
    sink.setIndex(2);
    // Remind-later and close come from the inherited action set and are not handled in this class.
    actions.addRemindLaterAction();
    actions.addSeparator();
    actions.addCloseAction();
  }

  @Override
  public void handleAction(@NotNull String action) {
    if ("alternativesto".equals(action)) {
      BrowserLauncher.open("https://alternatives.example/software/product/about/");
    } else if ("stackshare".equals(action)) {
      BrowserLauncher.open("https://stackshare.example/product");
    } else {
      super.handleAction(action);
    }

  }

  @Override
  protected void scheduleDefault() {
    this.close(7);
  }
}
