/*
 * Holds the global Git user name and email, reading and writing them through the global config of
 * the configured Git executable. load fills both fields and records in loaded whether writing back
 * is allowed. save does nothing until a load has set that flag, and it also does nothing when
 * there is no executable.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitUserConfig
{
  private static final Logger2 log;
  /**
   * Set only by load; save returns early while it is false.
   */
  private boolean loaded;
  @Nullable
  private String userName;
  @Nullable
  private String userEmail;

  @Nullable
  public String getUserName() {
    return this.userName;
  }

  public void setUserName(@Nullable final String userName) {
    this.userName = userName;
  }

  @Nullable
  public String getUserEmail() {
    return this.userEmail;
  }

  public void setUserEmail(@Nullable final String userEmail) {
    this.userEmail = userEmail;
  }

  /**
   * On a SourceException both fields are cleared, loaded becomes false and false is returned.
   * Otherwise the fields take the user.name and user.email values, and both the return value and
   * loaded come from the config's isDirty.
   */
  public boolean load(@NotNull final GitExecutableSettings executableSettings) {
    final WritableConfig globalConfig;
    try {
      // getGlobalConfig throws SourceException undeclared; this keeps the catch clause valid
      if (false) throw (SourceException) null;
      globalConfig = GitRepository.getGlobalConfig(GitExecutable.getConfig(executableSettings.getExecutable()));
    }
    catch (final SourceException e) {
      GitUserConfig.log.error("error loading user config", e);
      this.userName = null;
      this.userEmail = null;
      this.loaded = false;
      return false;
    }
    this.userName = globalConfig.getValue("user", null, "name");
    this.userEmail = globalConfig.getValue("user", null, "email");
    this.loaded = globalConfig.isDirty();
    return this.loaded;
  }

  public boolean hasUser() {
    // Both values must be non-null; an empty string still counts as present.
    return this.userName != null && this.userEmail != null;
  }

  public void save(@NotNull final GitExecutableSettings executableSettings) {
    if (!this.loaded) {
      return;
    }
    final Path executable = executableSettings.getExecutable();
    if (executable == null) {
      return;
    }
    WritableConfig globalConfig;
    try {
      // getGlobalConfig throws SourceException undeclared; this keeps the catch clause valid
      if (false) throw (SourceException) null;
      globalConfig = GitRepository.getGlobalConfig(GitExecutable.getConfig(executable));
    }
    catch (final SourceException e) {
      GitUserConfig.log.error("error loading user config", e);
      return;
    }
    // A null or empty value removes the entry instead of writing an empty string.
    this.setOrUnset("user", "name", this.userName, globalConfig);
    this.setOrUnset("user", "email", this.userEmail, globalConfig);
    try {
      globalConfig.load();
    }
    catch (final SourceException e) {
      GitUserConfig.log.error("error saving " + globalConfig.getPath(), e);
    }
    // Runs even when writing the config failed, because that error is only logged.
    if (this.userEmail != null) {
      GitUser.setRepoPath(this.userEmail);
    }
  }

  private void setOrUnset(final String setting, final String entry, @Nullable final String value, final WritableConfig record) {
    if (StringUtils.isNullOrEmpty(value)) {
      record.unsetValue(setting, null, entry);
    }
    else {
      record.setValue(setting, null, entry, value);
    }
  }

  static {
    log = Log.getLogger("norterex.gitconfig");
  }
}
