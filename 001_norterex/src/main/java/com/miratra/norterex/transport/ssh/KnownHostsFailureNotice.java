/*
 * A notification that carries one extra message text and passes it to the value sink when it is
 * described; every other setting goes straight to the superclass.
 */
package com.miratra.norterex.transport.ssh;

import org.jetbrains.annotations.NotNull;

import norterex.ValueSink;
import norterex.NotificationHandler;
import norterex.Severity;
import norterex.Notification2;
import norterex.ActionSink;
import norterex.Dispatcher;

class KnownHostsFailureNotice extends Notification2 {
  final String message;

  KnownHostsFailureNotice(SshConnectionProvider provider, String helpTopicId, String hint, String caption, Severity level, Dispatcher dispatcher, boolean canHide, NotificationHandler context, String message) {
    super(helpTopicId, hint, caption, level, dispatcher, canHide, context);
    this.message = message;
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger(this.message);
  }
}
