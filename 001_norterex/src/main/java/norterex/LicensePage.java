/*
 * Dialog for registering a license. It builds a LicenseController from the activation manager's
 * license path, updater, events and storage, and the controller supplies the input controls,
 * checkers and extra buttons. On affirmation it either fetches a license from an on-premise server
 * inside a progress dialog run on the executor, or lets the controller register the entered file.
 * Successful paths end in finishRegistration, which offers a restart when an AppRestarter was
 * given. A null restarter skips that step and relabels cancel as Close.
 */
package norterex;

import java.net.URI;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicensePage extends ConfigurableDialog {
  /**
   * The status the dialog was opened for. It is null when opened from RegisterAction2, which
   * selects the generic purchase message.
   */
  @Nullable
  private final LicenseStatus2 type;
  private final ActivationManager request;
  private final Executor executor;
  private final AppRestarter restartHandler;
  private final ExpiredLicensePanel controller;

  public LicensePage(@Nullable LicenseStatus2 status, @NotNull ActivationManager context, @NotNull Executor executor, @Nullable AppRestarter restartHandler, @NotNull ShellScope owner) {
    super(2160, "scSetupLicense", "Register license file", getMessage(status), owner);
    this.type = status;
    this.request = context;
    this.executor = executor;
    this.restartHandler = restartHandler;
    Path targetFile = this.request.getLicensePath();
    LicenseFileRegistrar smlLicenseUpdater = this.request.createUpdater(status);
    // Whether a restarter exists is passed as the controller's licensesDrmFile argument.
    this.controller = new LicenseController(this, targetFile, smlLicenseUpdater, this.request.getLicenseEvents(), this.request.getLicenseStorage(), restartHandler != null, owner, this.request);
    // The controller's status text replaces the status-based message given to the super
    // constructor.
    this.setMessage(this.controller.getStatusText());
    this.getAffirmAction().setText(RegistrationTexts.getRegisterTitle());
    if (restartHandler == null) {
      this.getCancelAction().setText(UiStrings.closeLabel());
    }

  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    // The callback given to the controller runs isRegistryValid; the controller decides when to
    // call it.
    Control control = this.controller.createControl(false, parent, () -> {
      this.isRegistryValid();
    });
    this.controller.assignMnemonics(this.uiTracker);
    this.controller.registerCheckers(this.getEditorRegistrar());
    return control;
  }

  @Override
  protected void populate(@NotNull ButtonPanel buttonPanel) {
    // Only an expired evaluation gets the copy-ID link, placed before the controller's buttons.
    if (this.type == LicenseStatus2.EVALUATION_EXPIRED) {
      EvaluationReminder.addCopyIdLink(this.request.getCachedLicenses(), buttonPanel);
    }

    this.controller.addButtons(this.uiTracker, buttonPanel);
    Button affirmButton = buttonPanel.addButton(this.getAffirmAction(), ButtonKind.AFFIRMATION);
    this.uiTracker.addButton(affirmButton);
    this.uiTracker.addButton(buttonPanel.addButton(this.getCancelAction(), ButtonKind.CANCEL));
    // Affirm and cancel join the controller's buttons in uiTracker, and affirm becomes the default
    // button.
    this.setDefaultButton(affirmButton);
  }

  @Override
  protected void setInitialFocus() {
    this.controller.focusFirst();
    super.setInitialFocus();
  }

  @Override
  protected void hasChildShells() {
    // Nothing happens while isRegistryValid reports invalid input.
    if (!this.isRegistryValid()) {
      return;
    }

    // A non-null server URI selects the on-premise fetch; otherwise the controller registers the
    // entered license file.
    URI uri = this.controller.getServerUri();
    if (uri != null) {
      // Controls stay disabled during the fetch and are re-enabled only on failure. On success the
      // page finishes instead.
      this.controller.setControlsEnabled(false);
      ProgressDialog.show((progressAdapter, monitor) -> {
        progressAdapter.setText(UiStrings.ellipsizeSpaced("Fetching license from license server"));
        long start = System.currentTimeMillis();
        CacheKey result = this.request.fetchOnPremiseLicense(uri.toString());
        // Example: a 120 ms fetch sleeps 380 ms more, while a fetch of 500 ms or longer adds no
        // delay.
        long delay = System.currentTimeMillis() - start;
        // keep the progress visible for at least half a second
        if (delay < 500L) {
          ThreadUtils.sleepMillis(500L - delay);
        }

        // The returned callback checks result.first for VALID. Otherwise result.second and
        // result.third become the warning texts, the fields are cleared and the controls come
        // back.
        return (uiContext) -> {
          if (result.first != LicenseStatus2.VALID) {
            MessageDialogs.showWarningLater("scSetupLicensedOnPremiseRegistrationFailed", this.getTitle(), (String)result.second, (String)result.third, false, this.getShellScope(), new ComponentKind[0]);
            this.controller.clearFields();
            this.controller.setControlsEnabled(true);
          } else {
            this.finishRegistration();
          }

        };
      }, this.executor, "License Server", false, false, this.getShellScope());
    } else {
      this.controller.registerFile();
    }

  }

  final void finishRegistration() {
    // With a restarter, the user picks between acting now and later. The now-button reads Restart
    // Now when the restarter is enabled, else Exit Now.
    if (this.restartHandler != null) {
      String close = this.restartHandler.isEnabled() ? "Restart Now" : "Exit Now";
      OptionDialog restartOnly = new OptionDialog(MessageDialog.questionType, "scSetupLicenseNeedsRestart", this.getTitle(), AppInfo.getName() + " has to be restarted for the license change to take effect.", "You can do that now or manually later.", close, "Exit Later", true, this.getShellScope());
      restartOnly.show((x) -> {
        // Choice 2 runs the restarter's check. Any other choice starts its timers with a reminder
        // text and then continues with the superclass hasChildShells.
        if (x == 2) {
          this.restartHandler.check();
        } else {
          this.restartHandler.startTimers("The changed license file information should be applied now.");
          LicensePage.super.hasChildShells();
        }

      });
    } else {
      super.hasChildShells();
    }

  }

  @NotNull
  private static String getMessage(@Nullable LicenseStatus2 status) {
    // Null and BLACKLISTED share the generic purchase message. EVALUATION_EXPIRED gets the
    // evaluation text, and every other status gets the expired-license text.
    if (status != null && status != LicenseStatus2.BLACKLISTED) {
      if (status == LicenseStatus2.EVALUATION_EXPIRED) {
        return "Your commercial " + AppInfo.getName() + " evaluation period ended. Please provide the license file you've received by email after purchase.";
      } else {
        return "Your existing " + AppInfo.getName() + " license has expired. Please provide the new one you've received by email.";
      }
    } else {
      return "Please provide your " + AppInfo.getName() + " license file you've received by email after purchase.";
    }
  }


  /**
   * Shows the message as an error (null clears it) and enables or disables the buttons; the
   * licence controller disables them while it works.
   */
  void setButtonEnabled(@Nullable String message, boolean enabled) {
    this.setMessageState(message, enabled);
  }
}
