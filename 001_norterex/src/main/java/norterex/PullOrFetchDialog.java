package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether several repositories are pulled or only fetched. The answer goes to the consumer as
 * {@link PullOptions}, each repository mapped to its selected remote (null fetches from all of
 * them); a cancel passes nothing.
 */
final class PullOrFetchDialog extends MessageDialog {
  /**
   * Option ids of the two action buttons. Cancel uses -1, and disposeShell treats every option
   * other than these two as cancel.
   */
  private static final int PULL = 0;
  private static final int FETCH = 1;

  private final String pullLabel;
  private final String fetchLabel;
  private final boolean pullByDefault;
  private final boolean rememberChoice;
  private final boolean pullEnabled;
  private final Preferences settings;
  private final Map targets;
  private final Consumer consumer;

  /**
   * @param pullByDefault  whether Pull is the default button, unless Fetch was remembered or Pull
   *                       is not possible
   * @param rememberChoice whether the choice is stored as the default for the next time
   * @param pullEnabled    false when a repository has no selected remote, so only fetching is
   *                       possible
   * @param targets        the repositories, each mapped to its {@link PullTarget}
   * @param consumer       receives the {@link PullOptions}
   */
  PullOrFetchDialog(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String detail,
                    @NotNull String pullLabel, @NotNull String fetchLabel, boolean pullByDefault, boolean rememberChoice,
                    @NotNull ShellScope scope, boolean pullEnabled, @NotNull Preferences settings, @NotNull Map targets,
                    @NotNull Consumer consumer) {
    super(questionType, id, title, message, detail, scope);
    this.pullLabel = pullLabel;
    this.fetchLabel = fetchLabel;
    this.pullByDefault = pullByDefault;
    this.rememberChoice = rememberChoice;
    this.pullEnabled = pullEnabled;
    this.settings = settings;
    this.targets = targets;
    this.consumer = consumer;
  }

  @Override
  @Nullable
  protected Button createActionButton(@NotNull ButtonPanel panel, @NotNull MnemonicAssigner mnemonics) {
    Button pullButton = createNamedButton(pullLabel, PULL, ButtonKind.AFFIRMATION, panel, mnemonics);
    pullButton.setEnabled(pullEnabled);
    Button fetchButton = createNamedButton(fetchLabel, FETCH, ButtonKind.AFFIRMATION, panel, mnemonics);
    createNamedButton(UiStrings.cancelLabel(), -1, ButtonKind.CANCEL, panel, null);
    // Fetch is the default when Pull is disabled, not preferred, or remembered as the last choice.
    // The stored preference can never make Pull the default.
    boolean fetchByDefault = !pullEnabled || !pullByDefault || PreferenceUtils.getBoolean("git.pull.defaultFetch", false, settings);
    return fetchByDefault ? fetchButton : pullButton;
  }

  @Override
  protected void disposeShell(int option) {
    // The shell is disposed first. The consumer runs afterwards, and only for Pull or Fetch.
    super.disposeShell(option);
    if (option != PULL && option != FETCH) {
      return;
    }
    boolean pull = option == PULL;
    if (rememberChoice) {
      // The inverse of pull is stored, so true means Fetch was chosen last.
      settings.putBoolean("git.pull.defaultFetch", !pull);
    }
    // A new map is built from the targets, which stay unchanged. A repository without a selected
    // remote maps to null.
    Map repositoryMap = new HashMap();
    for (Iterator iterator = targets.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();
      RemoteRefs remote = ((PullTarget) entry.getValue()).getSelectedRemote();
      repositoryMap.put(entry.getKey(), remote != null ? remote.getRemote() : null);
    }
    // Rebase and tag updates follow each repository's configuration.
    consumer.accept(new PullOptions(repositoryMap, pull, null, null, false));
  }
}
