package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "Reset to Defaults" of the Git-Flow configuration dialog: fills the panel of the chosen mode with
 * the default names, as the dialog does when no configuration exists.
 */
final class ResetToDefaultsAction extends Action {
  private final GitFlowConfigureDialog dialog;

  ResetToDefaultsAction(@NotNull GitFlowConfigureDialog dialog, @NotNull String text) {
    super(text);
    this.dialog = dialog;
  }

  @Override
  protected void execute() {
    // The checked radio picks the panel: full mode loads DEFAULT, any other mode loads MASTER_ONLY
    // into the light panel.
    if (dialog.fullRadio.isChecked()) {
      dialog.loadFullConfig(GitFlowConfig.DEFAULT);
    } else {
      dialog.loadLightConfig(GitFlowConfig.MASTER_ONLY);
    }
  }
}
