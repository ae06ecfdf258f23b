package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "Fetch Only" of the pull dialog: closes it to fetch without merging.
 */
final class FetchOnlyAction extends Action {
  private final PullDialog dialog;

  FetchOnlyAction(@NotNull PullDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  protected void execute() {
    // false fetches only; the merge or rebase step of the pull is skipped.
    dialog.startPull(false);
  }
}
