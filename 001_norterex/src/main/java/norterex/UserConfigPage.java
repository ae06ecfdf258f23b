/*
 * Builds the Git Config preferences page. create loads the config bundle and two objects from
 * GitRepository.getSystemConfig: one is wrapped for reading, and both form a reader/writer pair
 * only when createWritable allows it. createControl shows the editor with read-only fields for the
 * user, system and super config paths. When there is no writer, the page is view-only and
 * saveConfig just calls the callback.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UserConfigPage implements PageContent {
  private final GitConfigSource configSource;
  private final ConfigFileWriter writableConfig;
  private final ConfigBundle configLocations;
  private final int textStyle;
  private final GitConfigPanel editor;

  @Nullable
  public static UserConfigPage create(GitExecutableSettings executableSettings, int textStyle, ShellScope shellScope) {
    ConfigContext context = GitExecutable.getConfig(executableSettings.getExecutable());
    ConfigBundle configLocations = GitExecutable.loadConfigs(context);
    final WritableConfig configFile;
    final WritableConfig writeTarget;
    try {
      // getSystemConfig throws GitConfigException undeclared; this keeps the catch clause valid
      if (false) throw (GitConfigException) null;
      // The config is fetched twice so the reader and the write target are separate objects that
      // saveConfig can compare with sameAs.
      configFile = GitRepository.getSystemConfig(context);
      writeTarget = GitRepository.getSystemConfig(context);
    }
    catch (GitConfigException e) {
      Log.getLogger("preferences.userconfig").error("failed to read user config", e);
      // A read failure is logged and the page is not offered at all.
      return null;
    }
    final GitConfigSource configSource = createFileTarget(configFile);
    final ConfigFileWriter writableConfig = createWritable(configFile, writeTarget);
    return new UserConfigPage(configSource, writableConfig, configLocations, textStyle, shellScope);
  }

  private UserConfigPage(GitConfigSource configSource, @Nullable ConfigFileWriter writableConfig,
                         ConfigBundle configLocations, int textStyle, ShellScope shellScope) {
    this.configSource = configSource;
    this.writableConfig = writableConfig;
    this.configLocations = configLocations;
    this.textStyle = textStyle;
    editor = new GitConfigPanel(shellScope);
  }

  @Override
  public String getPageName() {
    return "Git Config";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    final Composite contentPanel = WidgetFactory.createPanel(parent);
    // The text shown depends on whether a writer exists, so the label always matches the page's
    // actual mode.
    final String message =
            writableConfig != null
                    ? "Here you can edit your user config file which contains the defaults for all repositories."
                    : "Here you can view your user config file. Because it contains 'include'-sections you need to edit it manually.";
    final Control label =
        ControlFactory.createLabel(message, DisplayManager.getDispatcher().getLabelFont(), textStyle, contentPanel);
    final Control configContent = editor.createControl((dependent, listener) -> {}, contentPanel);
    // Without a writer the fields are reset before loading; loading passes a lookup that returns
    // null for every key.
    if (writableConfig == null) {
      editor.resetFields();
    }
    editor.loadConfig(configSource, key -> null);
    final ControlRow row = ControlRow.create(contentPanel);
    row.add(label);
    row.nextRow();
    row.addFilling(configContent);
    row.nextRow();
    // The user config path is required, and requireNonNull throws if it is missing. The system and
    // super paths are optional and only add a row when present.
    row.add(ReadOnlyTextField.create("User Config File",
            PathAliases.replaceAliases(Objects.requireNonNull(configLocations.getUser().getPath())), contentPanel));
    String pathString = toPathString(configLocations.getSystem());
    if (pathString != null) {
      row.addSpacing();
      row.add(ReadOnlyTextField.create("System Config File", pathString, contentPanel));
    }
    pathString = toPathString(configLocations.getSuper());
    if (pathString != null) {
      row.addSpacing();
      row.add(ReadOnlyTextField.create("Super Config File", pathString, contentPanel));
    }
    row.nextRow();
    return contentPanel;
  }

  @Nullable
  private String toPathString(@Nullable WritableConfig gitConfig) {
    if (gitConfig == null) {
      return null;
    }
    final Path path = gitConfig.getPath();
    if (path == null) {
      return null;
    }
    return PathAliases.replaceAliases(path);
  }

  private static GitConfigSource createFileTarget(@Nullable WritableConfig config) {
    return new ConfigFileBinding(config);
  }

  @Nullable
  private static ConfigFileWriter createWritable(@Nullable WritableConfig configFile, @Nullable WritableConfig writeTarget) {
    // A writer is created only when the config exists, reports isDirty, and a write target exists;
    // any other case returns null and makes the page read-only.
    if (configFile == null || !configFile.isDirty() || writeTarget == null) {
      return null;
    }
    return new ConfigFileWriter(configFile, writeTarget);
  }

  @Override
  public void initialize(@NotNull MnemonicAssigner mnemonicAssigner) {
    editor.applyDefaults(mnemonicAssigner);
  }

  public void saveConfig(@NotNull ShellScope shellScope, @NotNull Runnable callback) {
    // Nothing can be written in read-only mode, so the callback runs at once.
    if (writableConfig == null) {
      callback.run();
      return;
    }
    editor.saveConfig(writableConfig);
    // If reader and target are the same file, the callback runs directly. Otherwise readFile is
    // reloaded first; a GitException shows an error, and the callback is then skipped.
    if (writableConfig.readFile.sameAs(writableConfig.writeFile)) {
      callback.run();
    }
    else {
      try {
        writableConfig.readFile.load();
        callback.run();
      }
      catch (final GitException e) {
        CommandErrors.showErrorLater(e, false, shellScope);
      }
    }
  }
}
