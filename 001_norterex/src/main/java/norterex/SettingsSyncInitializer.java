/*
 * Defers creating the sync: it holds the settings and scope captured by
 * ProxySettings.createInitializer and calls createSync with that scope only when initializeSync
 * runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SettingsSyncInitializer implements SyncInitializer2 {
   final ShellScope progress;
   final ProxySettings settings;

   SettingsSyncInitializer(ProxySettings settings, ShellScope progress) {
      this.settings = settings;
      this.progress = progress;
   }

   @Override
   @NotNull
   public ProxySync initializeSync() throws ProxySyncException {
      return this.settings.createSync(this.progress);
   }
}
