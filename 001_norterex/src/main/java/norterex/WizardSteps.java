package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ids of the setup wizard's license step. The id also starts the ids of the step's message
 * dialogs, so a dialog can be told apart by the step that showed it.
 */
final class WizardSteps {

  private static final String LICENSE = "sgSetupLicense";

  /**
   * The license step's id with the given suffix appended; null gives the id of the step itself.
   */
  @NotNull
  static String of(@Nullable String suffix) {
    // For example, of("Invalid") gives "sgSetupLicenseInvalid".
    return suffix == null ? LICENSE : LICENSE + suffix;
  }

  private WizardSteps() {
  }
}
