/*
 * Base for UpdateCheckListener decorators: each callback is passed unchanged to a wrapped
 * listener, so a subclass overrides only the calls it wants to intercept or extend. The delegate
 * is fixed at construction. Inherited callbacks are forwarded the same way as the interface's own.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class ForwardingUpdateListener implements UpdateCheckListener {
  /**
   * Receives every forwarded call; set once and never replaced.
   */
  private final UpdateCheckListener delegate;

  protected ForwardingUpdateListener(@NotNull UpdateCheckListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean isEnabled() {
    return delegate.isEnabled();
  }

  @Override
  public boolean isCheckDue(@NotNull String fullVersion, @NotNull Date checkDate) {
    return delegate.isCheckDue(fullVersion, checkDate);
  }

  @Override
  public void notifyBuild(@NotNull String version, int buildNumber) {
    delegate.notifyBuild(version, buildNumber);
  }

  @Override
  public void notifyProgress(@NotNull String message, int value, int maximum) {
    delegate.notifyProgress(message, value, maximum);
  }

  @Override
  public void notifyUpdateAvailable(@NotNull String version, @NotNull String description, int buildNumber, boolean isSnapshot) {
    delegate.notifyUpdateAvailable(version, description, buildNumber, isSnapshot);
  }

  @Override
  public void notifyIssue(@NotNull UpdateIssue issue, @NotNull String preferenceKey, @NotNull String details) {
    delegate.notifyIssue(issue, preferenceKey, details);
  }

  /**
   * Comes from the VersionListener supertype rather than UpdateCheckListener itself, yet is
   * forwarded the same way.
   */
  @Override
  public void notifyVersionUpgradeRequired(@NotNull String newVersion, @NotNull String details, int buildNumber) {
    delegate.notifyVersionUpgradeRequired(newVersion, details, buildNumber);
  }
}
