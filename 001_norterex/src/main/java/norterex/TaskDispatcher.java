/*
 * Loads a repository's TagGroupingConfig in a scheduled task and then opens a dialog to edit it.
 * register reads the config and skips the dialog if ctx.isRaised() is true. Otherwise it returns a
 * step that builds the dialog and attaches a GroupConfigUpdater as its callback. hasChildShells
 * copies the edited config back into groupConfig, the field the updater saves.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog which exposes the {@link TagGroupingConfig} of a particular {@link RepositoryHandle}.
 */
public class TaskDispatcher extends ConfigurableDialog {
  static final Logger2 LOG = Log.getLogger("deepgit.model.groupConfig");
  private final GroupConfigEditor editorPanel;
  TagGroupingConfig groupConfig;

  /**
   * Loads the {@link TagGroupingConfig} of the specified {@link RepositoryHandle} and creates a dialog to edit it.
   */
  public static void register(@NotNull RepositoryHandle repo) {
    repo.schedule((iface, ctx) -> {
      try {
        // fromRepository logs config load errors itself; this keeps the catch clause valid
        if (false) throw (GitException) null;
        TagGroupingConfig config = TagGroupingConfig.fromRepository(iface);
        if (ctx.isRaised()) {
          return null;
        }
        // The dialog is built in the returned step, which gets its own ShellScope.
        return iface2 -> {
          TaskDispatcher dialog = new TaskDispatcher(
              config,
              "Tags, branches and other refs matched by this configuration will be displayed in the Navigation graph.",
              iface2
          );
          dialog.setCallback(new GroupConfigUpdater(repo, dialog));
        };
      } catch (GitException ex) {
        LOG.error(ex.getMessage(), ex);
        // On failure the error is logged, and the returned step reports it instead of opening a
        // dialog.
        return iface2 -> ExceptionReporter.report(ex, false, iface2);
      }
    });
  }

  private TaskDispatcher(@NotNull TagGroupingConfig groupConfig, @NotNull String description, @NotNull ShellScope iface) {
    super(
        67696,
        "dgRefMapperGroupConfig",
        "Configure patterns for grouping tags of this repository",
        description,
        iface
    );
    this.groupConfig = groupConfig;
    editorPanel = new GroupConfigEditor();
    setWindowTitle(TagGroupingNames.getFeatureName());
  }

  @Override
  protected void hasChildShells() {
    // The editor contents are copied before the superclass runs, so groupConfig reflects the
    // edits.
    groupConfig = editorPanel.getConfig();
    super.hasChildShells();
  }

  @NotNull
  @Override
  protected Control createMainControl(@NotNull Composite parent) {
    // createControl has to come first because it creates the fields that setConfig writes to.
    Control control = editorPanel.createControl(parent, getEditorRegistrar());
    editorPanel.setConfig(groupConfig);
    return control;
  }
}
