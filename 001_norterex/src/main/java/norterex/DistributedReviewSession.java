/*
 * Session manager that decides whether Distributed Reviews are on from the license state it is
 * given. It builds the policy view that reports this flag and the updater that later refreshes the
 * license. The constructor passes the product name, a validator and the default properties up to
 * ActivationManager. Each call to setCurrentState recomputes the flag, and
 * DistributedReviewSessionPolicy reads it through the package-visible field.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DistributedReviewSession extends ActivationManager {
  
  @NotNull
  private final AppPaths appDirectories;
  @NotNull
  private final NorteRexBuild build;
  /**
   * Set in setCurrentState and read live by DistributedReviewSessionPolicy, so it holds the value
   * from the most recent state change.
   */
  boolean distributedReviewsEnabled;

  /**
   * Includes GitRequiredVersion only when GitExecutable reports one; otherwise the map is empty.
   * Both results come from Map.of and are immutable.
   */
  @NotNull
  public static Map<String, String> defaultProperties() {
    String requiredGitVersion = GitExecutable.requiredVersion;
    if (requiredGitVersion != null) {
      return Map.of("GitRequiredVersion", requiredGitVersion);
    } else {
      return Map.of();
    }
  }

  public DistributedReviewSession(@NotNull AppPaths appDirectories, @NotNull NorteRexBuild build) {
    super("NorteRex", new LicenseValidator(appDirectories, build), build, defaultProperties());
    this.appDirectories = appDirectories;
    this.build = build;
  }

  @Override
  protected void setCurrentState(@NotNull LicenseInfo2 license, @Nullable SignedLicense done, @Nullable Evaluation evaluation) {
    super.setCurrentState(license, done, evaluation);
    // Enabled when any evaluation is present, or when the license is a valid professional one;
    // every other license leaves the feature off.
    this.distributedReviewsEnabled = evaluation != null || LicenseValidator.isValidProfessional(license);
    Log.getLogger("norterex.license").info("Distributed Reviews are " + (this.distributedReviewsEnabled ? "enabled" : "disabled") + ".");
  }

  @Override
  public DistributedReviewSessionPolicy createLicenseView() {
    return new DistributedReviewSessionPolicy(this, this.getCurrentLicense());
  }

  /**
   * When a pending signed license exists, the updater is given the
   * "public-repository-certificates" folder under the settings path along with the build, usage
   * stats, connector and launcher.
   */
  public NetUpdater createNetUpdater(@NotNull UsageStats usageStats, @NotNull ShellScope launcher) {
    SignedLicense pendingLicense = this.getPendingLicense();
    if (pendingLicense != null) {
      return HobbyLicenseValidator.create(pendingLicense, this.appDirectories.getSettingsPath().resolve("public-repository-certificates"), this.build, usageStats, this.getConnector(), launcher);
    }
    // Without a pending license, only evaluation mode is expected (an evaluation licence, with or
    // without its evaluation file), and it needs no network updates.
    Assertions.assertTrue(this.getCurrentLicense().getType() == LicenseType.evaluation);
    return NetUpdater.NOOP;
  }
}
