/*
 * Notification offering to switch the Git executable to the bundled one. describe builds the
 * message, adding both versions when isNewer is set, and registers the "Use bundled Git" action.
 * handleAction responds to that action id by pointing gitSelector at bundledGitPath and closing.
 * Postponing goes through scheduleDefault, which keeps a growing period in preferences.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.AppInfo;
import norterex.GitUser;
import norterex.Dispatcher;
import norterex.GitExecutableSettings;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Preferences;
import norterex.Severity;
import norterex.ValueSink;

class BundledGitNotice extends Notification2 {
  /**
   * The id is created once per instance, and describe and handleAction both read this same field,
   * so the offered action and the check always match.
   */
  private final String bundledGitKey = Notification2.createActionId("useBundledGit");
  final boolean isNewer;
  final String newerVersion;
  final String configuredVersion;
  final boolean allowRemoval;
  final GitExecutableSettings gitSelector;
  final Path bundledGitPath;
  final Preferences preferences;

  BundledGitNotice(NorteRexLauncher norteRexLauncher, String id, String summary, String detail, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler, boolean isNewer, String newerVersion, String configuredVersion, boolean allowRemoval, GitExecutableSettings gitSelector, Path bundledGitPath, Preferences preferences) {
    super(id, summary, detail, severity, dispatcher, allowMuting, handler);
    this.isNewer = isNewer;
    this.newerVersion = newerVersion;
    this.configuredVersion = configuredVersion;
    this.allowRemoval = allowRemoval;
    this.gitSelector = gitSelector;
    this.bundledGitPath = bundledGitPath;
    this.preferences = preferences;
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger(GitUser.getAuthorEmail() + " contains a bundled Git");
    if (this.isNewer) {
      sink.getLogger(" which is ");
      sink.setPath("newer");
      sink.getLogger(" (" + this.newerVersion + ") than the currently configured one (" + this.configuredVersion + ").");
    } else {
      sink.getLogger(".");
    }
    sink.setIndex(2);
    sink.getLogger("You can select the used Git executable in the " + GitUser.getAuthorEmail() + " Preferences.");
    actions.addAction("Use bundled Git", this.bundledGitKey);
    // The separator and the remind-later action are added only when allowRemoval is true.
    // Otherwise the "Use bundled Git" action is the only one added here.
    if (this.allowRemoval) {
      actions.addSeparator();
      actions.addRemindLaterAction();
    }
  }

  @Override
  public void handleAction(@NotNull String action) {
    if (action.equals(this.bundledGitKey)) {
      this.gitSelector.setExecutable(this.bundledGitPath);
      // Closes with false here, whereas dismiss closes with true.
      this.close(false);
    } else {
      super.handleAction(action);
    }
  }

  @Override
  protected void scheduleDefault() {
    String key = "bundledGitIsNewerPeriod";
    short min = 7;
    // A missing stored value, or one below 7, is raised to 7. Example: the first call closes with
    // 7 and stores 14, then 14 stores 28, and so on up to 224, which stores 365; from then on 365
    // keeps storing 365.
    int max = Math.max(this.preferences.getInt("bundledGitIsNewerPeriod", min), min);
    // The current period is passed to close before the doubled one is written, so the new value
    // only affects the next postponement.
    this.close(max);
    // each postponement doubles the next period, up to one year
    this.preferences.putInt("bundledGitIsNewerPeriod", Math.min(365, 2 * max));
  }

  @Override
  public void dismiss() {
    this.close(true);
  }
}
