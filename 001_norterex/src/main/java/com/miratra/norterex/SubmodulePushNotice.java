/*
 * Notice that submodule push behavior is now set in the repository settings, telling the user to
 * remove the system property to stop the warning. describe adds only text and no actions, and
 * neither action handling nor scheduling is overridden.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;
import norterex.ValueSink;

class SubmodulePushNotice extends Notification2 {
  SubmodulePushNotice(String id, String summary, String detail, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler) {
    super(id, summary, detail, severity, dispatcher, allowMuting, handler);
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("You can now configure submodule push behavior in the Repository settings.");
    sink.setIndex(2);
    sink.getLogger("To get rid of this warning, remove the system property (it's most likely configured in your norterex.properties).");
  }
}
