/*
 * Registers license files and asks the subscription server for renewed licenses without blocking
 * the UI thread. Each public method starts on the SWT thread and posts a status to the listener,
 * then hands the slow work to the updater's executor. Results come back to the
 * RegistrationListener through the given UiThreadExecutor. Server checks go through requestCheck,
 * which wraps the success callback and the listener in a RegistrationResultHandler and must run
 * off the SWT thread.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultLicenseRegistrar implements LicenseFileRegistrar {
  private final static Logger2 LOG = Log.getLogger("register");

  /**
   * Null when no license is installed; hasLicense reports this, and checkForUpdate then returns
   * without doing anything.
   */
  private final @Nullable SignedLicense license;
  private final SubscriptionLicenseUpdater updater;
  private final FileBasedLicense fileLicense;
  private final ProxySettings proxySettings;

  public DefaultLicenseRegistrar(@Nullable SignedLicense license,
      @NotNull SubscriptionLicenseUpdater updater,
      @NotNull FileBasedLicense fileLicense,
      @NotNull ProxySettings proxySettings) {
    this.license = license;
    this.updater = updater;
    this.fileLicense = fileLicense;
    this.proxySettings = proxySettings;
  }

  @Override
  public boolean hasLicense() {
    return license != null;
  }

  @Override
  public void checkForUpdate(@NotNull RegistrationListener listener, @NotNull UiThreadExecutor uiExecutor) {
    DisplayManager.checkSwtThread();
    if (license == null) {
      return;
    }
    listener.showStatus(UiStrings.ellipsizeSpaced("Checking " + updater.getHost() + " for new license file"));
    // The check runs on the updater's executor because requestCheck asserts it is off the SWT
    // thread; a half-second pause precedes the request.
    updater.getExecutor().execute(() -> {
      ThreadUtils.sleepSeconds(0.5);
      // A newer license from the server is passed to onNewLicense, posted back to the UI thread.
      requestCheck(license, listener, uiExecutor, newLicense -> {
        uiExecutor.executeInUiThread(() -> {
          listener.onNewLicense(newLicense);
        });
      });
    });
  }

  @Override
  public void applyProxy(@NotNull RegistrationListener listener) {
    DisplayManager.checkSwtThread();
    listener.onProxySettings(proxySettings);
  }

  @Override
  public void registerFile(@NotNull Path licensePath,
      @NotNull RegistrationListener listener,
      @NotNull UiThreadExecutor uiExecutor) {
    DisplayManager.checkSwtThread();
    listener.showStatus(UiStrings.ellipsizeSpaced("Verifying license file"));
    // Parsing and the status check run on the updater's executor; each outcome is posted to the
    // listener through uiExecutor.
    updater.getExecutor().execute(() -> {
      try {
        LOG.info("trying to register '" + licensePath + "'");
        var licenseSource = new FileLicenseSource(licensePath);
        // The SHA-1 is only logged; failing to read it logs a warning and registration goes on.
        try {
          // sha1OfStream throws IOException and NoSuchAlgorithmException undeclared; these keep the catch clause valid
          if (false) throw (IOException) null;
          if (false) throw (NoSuchAlgorithmException) null;
          byte[] sha1 = FileUtils2.sha1OfStream(InputStreamSource.fromOpener(licenseSource));
          LOG.info("with SHA " + StringUtils.toHex(sha1, false));
        }
        catch (NoSuchAlgorithmException | IOException e) {
          LOG.warn("failed to read SHA: " + DebugFlags.describe((Object) e));
        }

        // A parse failure lands in the outer catch and is reported as onError.
        var newLicense = fileLicense.parseLicense(licenseSource);

        var licenseInfo = newLicense.getInfo();
        LicenseStatus2 licenseStatus = fileLicense.getLicenseStatus(licenseInfo);
        // An expired license with a subscription date is sent to the server, and a renewed license
        // from there is reported as valid; an expired license without one yields onExpired.
        if (licenseStatus == LicenseStatus2.EXPIRED) {
          if (licenseInfo.getSubscriptionTo() != null) {
            uiExecutor.executeInUiThread(() -> {
              listener.showServer(updater.getHost());
            });
            requestCheck(newLicense, listener, uiExecutor, checked -> {
              uiExecutor.executeInUiThread(() -> {
                listener.onValidLicense(checked);
              });
            });
          }
          else {
            uiExecutor.executeInUiThread(() -> {
              listener.onExpired();
            });
          }
        }
        else if (licenseStatus == LicenseStatus2.UPDATE_REQUIRED) {
          // Only licenses without a subscription date pass their text to onUpdateRequired;
          // subscription licenses pass null.
          String licenseText = licenseInfo.getSubscriptionTo() == null ? fileLicense.getLicenseText(newLicense) : null;
          uiExecutor.executeInUiThread(() -> {
            listener.onUpdateRequired(licenseText);
          });
        }
        else if (licenseStatus == LicenseStatus2.NON_COMMERCIAL_LIMIT) {
          uiExecutor.executeInUiThread(() -> {
            listener.onNonCommercial();
          });
        }
        else if (licenseStatus == LicenseStatus2.BLACKLISTED || !licenseStatus.isUsable()) {
          uiExecutor.executeInUiThread(() -> {
            listener.onBlacklisted();
          });
        }
        else {
          uiExecutor.executeInUiThread(() -> {
            listener.onValidLicense(newLicense);
          });
        }
      }
      catch (Exception e) {
        uiExecutor.executeInUiThread(() -> {
          listener.onError();
        });
      }
    });
  }

  /**
   * Asks the updater to check the given license. The handler calls onSuccess with a newer license
   * and routes each failure message to the listener on the UI thread, so this must be called off
   * the SWT thread.
   */
  private void requestCheck(@NotNull SignedLicense license,
      RegistrationListener listener,
      UiThreadExecutor uiExecutor,
      Consumer<SignedLicense> onSuccess) {
    DisplayManager.checkNotSwtThread();
    var resultHandler = new RegistrationResultHandler(this, onSuccess, uiExecutor, listener);
    updater.checkLicense(resultHandler, license);
  }
}
