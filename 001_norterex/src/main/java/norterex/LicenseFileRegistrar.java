/*
 * Registers license files and checks for license updates, reporting each result to a
 * RegistrationListener through a UiThreadExecutor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface LicenseFileRegistrar {
  boolean hasLicense();

  void checkForUpdate(@NotNull RegistrationListener listener, @NotNull UiThreadExecutor uiExecutor);

  void applyProxy(@NotNull RegistrationListener listener);

  void registerFile(@NotNull Path path, @NotNull RegistrationListener listener, @NotNull UiThreadExecutor uiExecutor);
}
