package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Answer to the clone wizard's question whether NorteRex becomes the credential helper: the choice
 * is stored, so the question is not asked again, and the clone starts with it. A cancel starts
 * nothing.
 */
final class SetCredentialHelperHandler implements OptionHandler {
  /** The code of "Set NorteRex as Credential-Helper" in the affirmation dialog. */
  private static final int SET_HELPER = 8;
  /** The code of "Keep As-Is". */
  private static final int KEEP = 4;

  private final CloneWizardPage page;
  private final ResourceUri targetInfo;

  SetCredentialHelperHandler(@NotNull CloneWizardPage page, @NotNull ResourceUri targetInfo) {
    this.page = page;
    this.targetInfo = targetInfo;
  }

  @Override
  public void handleOption(int option) {
    if (option != SET_HELPER && option != KEEP) {
      return;
    }
    boolean configure = option == SET_HELPER;
    page.globalSettings.setConfigureCredentialHelper(configure);
    page.startCloneTask(targetInfo, configure);
  }
}
