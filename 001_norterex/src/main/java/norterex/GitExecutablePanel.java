/*
 * Builds and drives the panel that chooses between a bundled Git executable and a user-selected
 * one, shows the detected Git and LFS versions, and offers authentication and optional Git-Flow
 * checkboxes. buildPanel creates every widget, so it must run before any other method that touches
 * them. applyExecutables loads a selected path and a history into the widgets. Radio and editor
 * changes both lead to checkVersion, which skips repeats and queues a GitVersionCheckTask that
 * receives this panel and can report back through the package-visible showVersions and fields. The
 * updating and changing flags mute version checks and the authentication override during
 * programmatic updates.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.Function;

import com.miratra.norterex.Icons;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitExecutablePanel
{
  /**
   * Null when no bundled executable is found; buildPanel then disables both radios, so the
   * other-executable choice stays fixed.
   */
  private final Path bundledGitPath;
  private final boolean gitFlowAvailable;
  /**
   * Package-visible, like gitVersionLabel and lastCheckedPath, so other classes in the package can
   * reach it; the same executor backs backgroundTasks.
   */
  final Executor executor;
  /**
   * Receives every GitVersionCheckTask submitted by checkVersion.
   */
  private final SerialTaskQueue backgroundTasks;
  private RadioField bundledGitRadio;
  private RadioField otherGitRadio;
  private FileChooserField executableChooser;
  CLabel gitVersionLabel;
  private CLabel lfsVersionLabel;
  @Nullable
  private CheckBoxField gitFlowCheckbox;
  private CheckBoxField useNorteRexAuth;
  /**
   * True throughout applyExecutables, so editor and radio events fired while loading do not start
   * a version check.
   */
  private boolean updating;
  /**
   * The path whose version was last requested; checkVersion skips a request for the same path and
   * resets this to null when no path is chosen.
   */
  Path lastCheckedPath;
  /**
   * True while applyExecutables switches the radio, so the change listener does not force NorteRex
   * authentication on.
   */
  private boolean changing;

  public GitExecutablePanel(@NotNull final AppPaths paths, final boolean gitFlowAvailable, @NotNull final Executor executor)
  {
    this.bundledGitPath = GitExecutableSettings.findBundledExecutable(paths);
    this.gitFlowAvailable = gitFlowAvailable;
    this.executor = executor;
    this.backgroundTasks = new SerialTaskQueue(executor);
  }

  public boolean hasBundledGit()
  {
    return this.bundledGitPath != null;
  }

  /**
   * Removes the bundled path from the history and makes each remaining entry absolute before
   * resolving it through the home-based aliases. If value equals the bundled path, the bundled
   * radio is selected and the editor text is null. Otherwise the other radio is selected and the
   * text is value's display string, or empty when value is null.
   */
  public void applyExecutables(@Nullable final Path value, final List<Path> histogram)
  {
    this.updating = true;
    try {
      final List<String> histogram2 = new ArrayList();
      final PathAliases aliases = PathAliases.createWithHome();
      for (final Path executable : histogram)
        if (this.bundledGitPath == null || !this.bundledGitPath.equals(executable)) {
          histogram2.add(aliases.resolve(PathUtils.getAbsolutePath(executable)));
        }
      String value2;
      this.changing = true;
      try
      {
        // equals is false for a null value, so a null value selects the other radio with empty
        // text.
        if (this.bundledGitPath != null && this.bundledGitPath.equals(value)) {
          this.bundledGitRadio.notifyGroup();
          value2 = null;
        }
        else {
          this.otherGitRadio.notifyGroup();
          value2 = (value != null) ? this.executableChooser.getSettingsOwner().toDisplayString(value) : "";
        }
      }
      finally
      {
        this.changing = false;
      }
      ((EditableComboField) this.executableChooser.getEditor()).setHistory(histogram2, value2);
      // Called directly because the group listener that does the same is registered only when a
      // bundled Git exists.
      this.updateBundledSelection();
    }
    finally
    {
      // No version check runs while loading; refresh starts one afterwards.
      this.updating = false;
    }
  }

  @Nullable
  public Path getGitExecutable() throws FormValidationException {
    // Returns the bundled path unless the other radio is checked. In that case the chooser path is
    // validated: it may be null when nothing is entered, and it throws when the path does not
    // exist or is not a regular file.
    return this.otherGitRadio.isChecked() ? getSelectedPath(this.executableChooser, "Please specify the 'git' executable.") : this.bundledGitPath;
  }

  public boolean isGitFlowSelected() {
    return this.gitFlowCheckbox != null && this.gitFlowCheckbox.isChecked();
  }

  public void setGitFlowSelected(final boolean selected) {
    if (this.gitFlowCheckbox != null) {
      this.gitFlowCheckbox.setChecked(selected);
    }
  }

  public boolean isUseNorteRexAuth() {
    return this.useNorteRexAuth.isChecked();
  }

  public void setUseNorteRexAuth(final boolean selected) {
    this.useNorteRexAuth.setChecked(selected);
  }

  public Editor getExecutables() {
    return this.executableChooser.getEditor();
  }

  @Nullable
  public CheckBoxField getGitFlowCheckbox() {
    return this.gitFlowCheckbox;
  }

  public Control getControl() {
    return this.executableChooser.getControl();
  }

  public void refresh() {
    this.checkVersion();
  }

  @NotNull
  public GridBuilder buildPanel(final String extension, final ShellScope handler, @Nullable final Listener listener, @NotNull final Composite composite) {
    final ButtonGroup radioGroup = new ButtonGroup();
    this.bundledGitRadio = new RadioField("Bundled Git", radioGroup, composite);
    this.otherGitRadio = new RadioField(LabelFactory.withColon("Other Git Executable"), radioGroup, composite);
    // On Windows the dialog also offers an *.exe filter; on other platforms that argument is null.
    this.executableChooser = FileChooserField.createComboChooser(null, FileDialogLauncher.forOpening(Platform2.isWindows() ? new LabeledKey("Executables (*.exe)", "*.exe") : null, new FileOpenAcceptFilter(extension), "Select Git Executable"), handler, composite);
    // Every editor change starts a version check, except while applyExecutables has updating set.
    this.executableChooser.addListener((EditorListener) editor -> this.checkVersion());
    this.gitVersionLabel = createVersionLabel("Git Version", composite);
    this.lfsVersionLabel = createVersionLabel("LFS Version", composite);
    this.useNorteRexAuth = new CheckBoxField("Use NorteRex for authentication (ignoring your current credential.helper configuration)", composite);
    this.gitFlowCheckbox = this.gitFlowAvailable ? new CheckBoxField("Use pre-installed (\"system\") Git-Flow*", composite) : null;
    final Control searchLink = (listener != null) ? this.createLink("<a href=\"search\">Search</a> common installation locations.", listener, composite) : null;
    if (this.bundledGitPath != null) {
      // With a bundled Git, each radio switch enables or disables the chooser and rechecks the
      // version.
      radioGroup.addChangeListener(() -> {
        this.updateBundledSelection();
        this.checkVersion();
        // Only a choice made by the user switches authentication to NorteRex; programmatic changes
        // leave it alone.
        if (!this.changing && this.bundledGitRadio.isChecked()) {
          this.useNorteRexAuth.setChecked(true);
        }
      });
    }
    else {
      // Without a bundled Git, the other radio is selected and both radios are disabled, so the
      // choice cannot change.
      this.otherGitRadio.notifyGroup();
      this.bundledGitRadio.setEnabled(false);
      this.otherGitRadio.setEnabled(false);
    }
    final ControlRow rows = ControlRow.create(composite);
    rows.add(this.bundledGitRadio);
    rows.nextRow();
    rows.addPair(this.otherGitRadio, this.executableChooser);
    rows.nextRow();
    rows.add(LayoutBuilder.centeredRow(composite).endGrid().addCentered(this.gitVersionLabel));
    rows.add(LayoutBuilder.centeredRow(composite).endGrid().addCentered(this.lfsVersionLabel));
    if (searchLink != null) {
      rows.addSpacer();
      rows.add(searchLink);
    }
    rows.addSpacer();
    rows.add(this.useNorteRexAuth);
    if (this.gitFlowCheckbox != null) {
      rows.nextRow();
      rows.add(this.gitFlowCheckbox);
    }
    return rows.build();
  }

  /**
   * Registers mnemonics for the radios and checkboxes; buildPanel must have run first.
   */
  public void initialize(final MnemonicAssigner config) {
    this.bundledGitRadio.addTo(config);
    this.otherGitRadio.addTo(config);
    this.useNorteRexAuth.attachTo(config);
    if (this.gitFlowCheckbox != null) {
      this.gitFlowCheckbox.attachTo(config);
    }
  }

  private void updateBundledSelection() {
    this.executableChooser.setEnabled(this.otherGitRadio.isChecked());
  }

  /**
   * Picks the path from the selected radio; the bundled path can itself be null. For example, on a
   * non-Windows system with the other radio checked and /usr/bin/git entered for the first time,
   * the file name is git, so a task is submitted. Entering /usr/bin/git2 instead hides the labels
   * without a query.
   */
  private void checkVersion() {
    if (this.updating) {
      return;
    }
    final Path path = this.otherGitRadio.isChecked() ? this.executableChooser.getPath() : this.bundledGitPath;
    if (path == null) {
      this.lastCheckedPath = null;
      this.showVersions(null, null);
      return;
    }
    if (Objects.equals(path, this.lastCheckedPath)) {
      return;
    }
    // Recorded before the name check, so a rejected name is also remembered and not checked again.
    this.lastCheckedPath = path;
    final String s = NullableValue.map(path.getFileName(), (Function<Path, String>) (fileName -> fileName.toString()));
    // Only executables named like the platform's git binary are queried for their version
    if (s == null || (Platform2.isWindows() && !s.equals("git.exe")) || (!Platform2.isWindows() && !s.equals("git"))) {
      this.showVersions(null, null);
      return;
    }
    this.backgroundTasks.submit(new GitVersionCheckTask(this, path));
  }

  /**
   * Hides both labels when the Git version is null. Otherwise the Git label shows failure, warning
   * or success depending on whether s is below the minimum, below the recommended, or at least the
   * recommended version. The LFS label shows a warning and n/a when s2 is null.
   */
  void showVersions(@Nullable final String s, @Nullable final String s2) {
    if (s == null) {
      this.gitVersionLabel.setVisible(false);
      this.lfsVersionLabel.setVisible(false);
    } else {
      this.gitVersionLabel.setVisible(true);
      this.lfsVersionLabel.setVisible(true);
      if (GitExecutable.isVersionLess(s, GitVerifier.minimumVersion)) {
        this.gitVersionLabel.setImage(Icons.getOutputFailureImage());
        this.gitVersionLabel.setText("Git Version: " + s + " (too old; minimum required version: " + GitVerifier.minimumVersion + ")");
      }
      else if (GitExecutable.isVersionLess(s, GitVerifier.recommendedVersion)) {
        this.gitVersionLabel.setImage(Icons.getOutputWarningImage());
        this.gitVersionLabel.setText("Git Version: " + s + " (does not support all features; recommended version: " + GitVerifier.recommendedVersion + ")");
      }
      else {
        this.gitVersionLabel.setImage(Icons.getOutputSuccessImage());
        this.gitVersionLabel.setText("Git Version: " + s);
      }
      if (s2 != null) {
        this.lfsVersionLabel.setImage(Icons.getOutputSuccessImage());
        this.lfsVersionLabel.setText("LFS Version: " + s2);
      }
      else {
        this.lfsVersionLabel.setImage(Icons.getOutputWarningImage());
        this.lfsVersionLabel.setText("LFS Version: n/a");
      }
    }
  }

  private Control createLink(final String s, final Listener listener, final Composite composite) {
    final Link link = WidgetFactory.createLink(s, listener, composite);
    link.setFont(DisplayManager.getDispatcher().getDefaultFont());
    return link;
  }

  @NotNull
  private static CLabel createVersionLabel(final String str, @NotNull final Composite parent) {
    final CLabel label = new CLabel(parent, 16384);
    label.setImage(Icons.getOutputSuccessImage());
    label.setText(str);
    label.setFont(DisplayManager.getDispatcher().getDefaultFont());
    label.setVisible(false);
    return label;
  }

  @Nullable
  private static Path getSelectedPath(final FileChooserField chooser, final String title) throws FormValidationException {
    final Path value = chooser.getPath();
    if (value == null) {
      return null;
    }
    if (!Files.exists(value)) {
      throw new FormValidationException(chooser.getEditor(), "sgExecutablesPathDoesNotExist", title, "The specified path does not exist.");
    }
    if (!Files.isRegularFile(value)) {
      throw new FormValidationException(chooser.getEditor(), "sgExecutablesPathDoesNotPointToFile", title, "The specified path does not point to a file.");
    }
    return value;
  }
}
