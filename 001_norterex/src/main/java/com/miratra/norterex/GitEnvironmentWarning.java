/*
 * Warning that Git commands run with different environment variables than a terminal. describe
 * writes two paragraphs, the second naming the logs directory of the stored AppPaths after
 * PathAliases.replaceAliases. No actions are added, and action handling is not overridden.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.AppInfo;
import norterex.GitUser;
import norterex.AppPaths;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.PathAliases;
import norterex.Severity;
import norterex.ValueSink;

class GitEnvironmentWarning extends Notification2 {
  final AppPaths logSource;

  GitEnvironmentWarning(NorteRexLauncher norteRexLauncher, String id, String summary, String detail, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler, AppPaths storageAccess) {
    super(id, summary, detail, severity, dispatcher, allowMuting, handler);
    this.logSource = storageAccess;
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("Git commands will be executed with different environment variables than from a Terminal.");
    sink.setIndex(2);
    // The logs directory is read from logSource each time describe runs, not when the notice is
    // constructed.
    sink.getLogger("This might indicate a bug, but usually it means that the launched login script is not returning within time. Please contact the " + GitUser.getAuthorEmail() + " support at " + GitUser.getCommitterName() + " by providing the compressed log file from " + PathAliases.replaceAliases(this.logSource.getLogsDir()) + ". Thanks in advance.");
  }
}
