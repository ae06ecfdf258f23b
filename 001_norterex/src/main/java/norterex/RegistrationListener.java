/*
 * Receives the outcome of license registration, update checks and proxy setup, and displays
 * status, messages and new licenses. Every caller shown here invokes it on the UI thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RegistrationListener {

  void onProxySettings(ProxySettings proxySettings);

  void showStatus(String message);

  void showServer(String server);

  void showMessage(@Nullable String analyticsKey, String title, String message, int messageType);

  void onNonCommercial();

  void onBlacklisted();

  void onError();

  void onNewLicense(@NotNull SignedLicense newLicense);

  void onValidLicense(@NotNull SignedLicense newLicense);

  void onExpired();

  void onUpdateRequired(@Nullable String licenseText);
}
