/*
 * Warning that shows the detected GTK3 version, stored as given, alongside the recommended 3.24 or
 * later. A close action is the only action offered.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;
import norterex.ValueSink;

class Gtk3VersionWarning extends Notification2 {
  final String version;

  Gtk3VersionWarning(NorteRexLauncher norteRexLauncher, String id, String summary, String detail, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler, String version) {
    super(id, summary, detail, severity, dispatcher, allowMuting, handler);
    this.version = version;
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    // The version string is inserted unchanged; a null version shows as the text "null" through
    // string concatenation.
    sink.getLogger("Following GTK3 version was detected: " + this.version + ". Version 3.24+ is strongly recommended.");
    sink.setIndex(2);
    sink.getLogger("If you experience some strange GUI problems, they might be caused by the old GTK version.");
    sink.setIndex(2);
    actions.addCloseAction();
  }
}
