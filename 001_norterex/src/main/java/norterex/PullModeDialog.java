package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks once how pulling shall integrate remote changes, merge or rebase, when the repository has no
 * pull mode configured; the answer is stored as pull.rebase and the pull then runs.
 */
public final class PullModeDialog {

  /**
   * Runs the pull right away when a pull mode is configured; otherwise only after the user chose
   * one. Cancel runs nothing.
   */
  public static void configureThenRun(@NotNull GitConfig gitConfig, @NotNull ShellScope shellScope, @NotNull Runnable pull) {
    // Any configured mode, merge included, counts as configured. Only null, meaning no setting at
    // all, opens the dialog.
    if (gitConfig.getRebaseMode(null, null) != null) {
      pull.run();
      return;
    }

    new AffirmationDialog("sgPullModeChoose", PullStrings.getPullTitle(), "How should pulling integrate remote changes?",
        "Rebase puts your local commits on top of the remote changes, merge joins both with a merge commit. The choice is stored as 'pull.rebase' in the repository configuration.",
        "Rebase", "Merge", true, false, shellScope)
        .show(option -> {
          // 8 is the affirm button, 4 the deny button.
          if (option == 8 || option == 4) {
            // Rebase stores true and Merge stores false, always in the repository-local scope.
            gitConfig.setPullRebase(option == 8, ConfigScope.LOCAL);
            try {
              gitConfig.save();
            }
            catch (SourceException e) {
              MessageDialogs.showError("sgPullModeSaveFailed", PullStrings.getPullTitle(), e.getMessage(), null, false, shellScope);
              // A failed save shows the error and skips the pull, so the pull never runs with the
              // choice unstored.
              return;
            }
            pull.run();
          }
        });
  }

  /**
   * Same as configureThenRun.
   */
  public static void open(@NotNull GitConfig gitConfig, @NotNull ShellScope shellScope, @NotNull Runnable pull) {
    configureThenRun(gitConfig, shellScope, pull);
  }

  private PullModeDialog() {
  }
}
