/*
 * Turns license update results from the server into callbacks. A new license goes to the consumer,
 * and each failure becomes an error message posted to the RegistrationListener through the UI
 * executor.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RegistrationResultHandler implements LicenseUpdateListener {
  final Consumer<SignedLicense> consumer;
  final UiThreadExecutor executor;
  final RegistrationListener listener;

  RegistrationResultHandler(DefaultLicenseRegistrar registrar,
      Consumer<SignedLicense> consumer,
      UiThreadExecutor executor,
      RegistrationListener listener) {
    this.consumer = consumer;
    this.executor = executor;
    this.listener = listener;
  }

  /**
   * The consumer runs on whatever thread reports the result; the consumers in
   * DefaultLicenseRegistrar post to the UI thread themselves.
   */
  @Override
  public void newLicense(@NotNull SignedLicense newLicense) {
    consumer.accept(newLicense);
  }

  @Override
  public void onEmptyResponse() {
    showError("scRegisterRequestRejected",
        "The license server rejected the request. Please manually register the latest license file you've got by " +
            "email or try again later.");
  }

  @Override
  public void onInvalidMessage() {
    showError("scRegisterUnexpectedResponse",
        "The license server returned an unexpected value. Please manually register the license file you've got " +
            "by email or contact the " + GitUser.getAuthorEmail() + " support.");
  }

  @Override
  public void onLicenseState(@NotNull LicenseStatus2 status) {
    if (status == LicenseStatus2.EXPIRED) {
      showError("scRegisterInvalidLicense",
          "It looks like your subscription license has been cancelled. Please contact the " +
              GitUser.getAuthorEmail() + " support if you want to continue using " + GitUser.getAuthorEmail() + ".");
    }
    else {
      onInvalidMessage();
    }
  }

  @Override
  public void onUnchanged() {
    showError("scRegisterNoNewLicense", "There is no newer license on the server.");
  }

  @Override
  public void onError() {
    showError("scRegisterOtherError",
        "An error happened updating the license file. Please manually register the license file you've got by " +
            "email or contact the " + GitUser.getAuthorEmail() + " support.");
  }

  /**
   * All failures share one title and message type 1, and the analytics key tells the cases apart.
   */
  private void showError(@Nullable String analyticsKey,
      String message) {
    showMessage(analyticsKey, "Failed to update license file.", message, 1);
  }

  @Override
  public void showMessage(@Nullable String analyticsKey, String title, String message, int messageType) {
    executor.executeInUiThread(() -> {
      listener.showMessage(analyticsKey, title, message, messageType);
    });
  }
}
