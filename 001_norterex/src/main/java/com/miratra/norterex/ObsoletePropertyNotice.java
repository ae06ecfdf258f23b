package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;
import norterex.ValueSink;

/**
 * Warns that a system property which is still set has no effect anymore.
 */
class ObsoletePropertyNotice extends Notification2 {
  ObsoletePropertyNotice(String id, String qualifier, String title, Severity severity, Dispatcher dispatcher, boolean closable, NotificationHandler handler) {
    super(id, qualifier, title, severity, dispatcher, closable, handler);
  }

  /**
   * Writes the explanation as two texts with setIndex(2) between them. The actions sink is never
   * used, so this notice offers no actions.
   */
  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("The property does not have any effect anymore.");
    sink.setIndex(2);
    sink.getLogger("To get rid of this warning, remove the system property (it's most likely configured in your norterex.properties).");
  }
}
