/*
 * Builds the panel shown when a license has expired, where the user registers a license file or
 * enters an on-premise license server URL, and can buy, retry or apply a license. Subclasses
 * decide whether the dialog was cancelled and how a new license is applied. Methods that touch
 * widgets need createControl to have run first, since the widget fields are null until then. The
 * onPremise flag switches between file mode and server mode, and updateVisibility shows the inputs
 * of one mode while hiding the other. Requests go through the LicenseFileRegistrar, with an
 * ExpiredLicenseListener for callbacks and an executor that drops UI work once the dialog is
 * cancelled.
 */
package norterex;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExpiredLicensePanel {
  /**
   * Links in this text are written in brackets as a URL followed by its label.
   */
  @NotNull
  public static String upgradeHint() {
    return "Please use the most recent version from [https://www.vendor.example vendor.example].\n\n" +
        "Some reasons are explained in [https://www.vendor.example/blog/?p=4148 this blog article].";
  }

  @NotNull
  public static String expiredMessage() {
    return "This version of " + AppInfo.getName() + " has expired for non-commercial use.";
  }

  /**
   * Initial path for the file chooser; may be null.
   */
  private final Path licensePath;
  private final LicenseFileRegistrar fileRegistrar;
  final LicenseProvider licenseProvider;
  final ShellScope shellScope;

  /**
   * retryAction is null when the registrar has no license, so each use of it checks for null
   * first.
   */
  private final Action buyAction;
  private final Action retryAction;
  private final Action applyAction;

  /**
   * These widgets stay null until createControl runs; applyButton also stays null unless
   * createControl was asked to add it.
   */
  private FileChooserField fileChooser;
  private Label messageLabel;
  private Button applyButton;
  private Link onPremiseLink;
  private TextField serverUrlField;
  private Link plainFileLink;
  /**
   * onPremise selects server mode; applyVisible keeps the showApplyButton request, so leaving
   * server mode shows the button again.
   */
  private boolean onPremise;
  private boolean applyVisible;

  protected abstract boolean isCancelled();

  protected abstract void applyLicense(@NotNull SignedLicense newLicense, boolean server);

  protected ExpiredLicensePanel(@Nullable Path licensePath,
      LicenseFileRegistrar fileRegistrar,
      RegistrationLinks registrationLinks,
      LicenseProvider licenseProvider,
      boolean buttonsEnabled,
      @NotNull ShellScope shellScope) {
    this.licensePath = licensePath;
    this.fileRegistrar = fileRegistrar;
    this.licenseProvider = licenseProvider;
    this.shellScope = shellScope;
    boolean hasLicense = fileRegistrar.hasLicense();
    // The link key depends on whether a license exists and whether buttons are enabled; the buy
    // action opens the purchase URL of the matching link.
    String linkKey = LicenseLinks.linkKey(hasLicense, buttonsEnabled);
    RegistrationLink registrationLink = registrationLinks.linkFor(linkKey);
    this.buyAction = new BrowserOpenTask(registrationLink.label, registrationLink.purchaseUrl,
        "Open Browser", shellScope);
    this.retryAction = hasLicense ? new RetryAction(this, "Retry") : null;
    this.applyAction =
        new ApplyAction(this, UiStrings.ellipsize(UiStrings.configureProxyTitle()), fileRegistrar);
  }

  public String getStatusText() {
    return LicenseLinks.statusText();
  }

  @NotNull
  public Control createControl(boolean addApplyButton, @NotNull Composite parent, @NotNull Runnable layoutControls) {
    var panel = WidgetFactory.createPanel(parent);
    this.fileChooser = FileChooserField.createTextChooser(LicenseLinks.fileLabel(),
        FileDialogLauncher.forOpening((KeyedItem) null, (PathOperation) null, (String) null),
        shellScope, panel);
    fileChooser.setPath(licensePath);
    messageLabel = WidgetFactory.createLabel(panel);
    Sizes.collapse(messageLabel);

    // Switching mode reruns updateVisibility and the caller's layout before moving focus, so that
    // focus goes to the input that has just become visible.
    onPremiseLink = WidgetFactory.createLink("<a href=\"click\">Have an on-premise license server?</a>", event -> {
      onPremise = true;
      updateVisibility();
      layoutControls.run();
      serverUrlField.focus();
    }, panel);
    serverUrlField = TextField.create("License Server URL", panel);
    plainFileLink = WidgetFactory.createLink("<a href=\"click\">Register a plain license file</a>", event -> {
      onPremise = false;
      updateVisibility();
      layoutControls.run();
      fileChooser.focus();
    }, panel);

    // The file chooser and the server URL field share the first row in different columns, and only
    // one of them is visible at a time.
    var grid = GridBuilder.create(panel);
    grid.start();
    grid.place(ControlRow
            .createFilled(panel)
            .add(fileChooser)
            .build(),
        grid.labelColumn(), 0, Alignment.CENTER, Alignment.FILL);
    grid.place(ControlRow
        .createFilled(panel)
        .add(serverUrlField)
        .build(), grid.fieldColumn(), 0, Alignment.CENTER, Alignment.FILL);
    grid.nextRow();
    grid.place(messageLabel, grid.labelColumn(), 0);

    if (addApplyButton) {
      grid.nextRow();
      this.applyButton = ButtonFactory.create(applyAction, panel);
      grid.place(applyButton, grid.labelColumn(), 0, Alignment.FILL, Alignment.END);
    }

    grid.place(onPremiseLink, grid.linkColumn(), 0, Alignment.END, Alignment.END);
    grid.place(plainFileLink, grid.fieldColumn(), 0, Alignment.END, Alignment.END);

    // Applies the initial file-mode visibility, since onPremise starts false.
    updateVisibility();
    return panel;
  }

  public void assignMnemonics(@NotNull MnemonicAssigner mnemonicAssigner) {
    this.fileChooser.assignMnemonics(mnemonicAssigner);
    if (applyButton != null) {
      mnemonicAssigner.addButton(applyButton);
    }
  }

  public void registerCheckers(@NotNull CheckerRegistry checkerRegistry) {
    // Both editors fail validation while resolveTarget finds neither an existing regular file nor
    // an http or https URL with a host.
    checkerRegistry.registerCheckingEditor(fileChooser.getEditor(), editor -> {
      if (resolveTarget() == null) {
        throw new ValidationException();
      }
    });
    checkerRegistry.registerCheckingEditor(serverUrlField, editor -> {
      if (resolveTarget() == null) {
        throw new ValidationException();
      }
    });
  }

  public void addButtons(MnemonicAssigner assigner, ButtonPanel buttonPanel) {
    assigner.addButton(buttonPanel.addButton(buyAction, ButtonKind.OTHER));
    if (retryAction != null) {
      assigner.addButton(buttonPanel.addButton(retryAction, ButtonKind.OTHER));
    }
    assigner.addButton(buttonPanel.addButton(applyAction, ButtonKind.OTHER));
  }

  @Nullable
  public URI getServerUri() {
    // Null when the target is a file or when nothing valid was entered.
    Pair2<Path, URI> target = resolveTarget();
    return target != null ? target.second : null;
  }

  public void checkForUpdate() {
    fileRegistrar.checkForUpdate(listener(), uiExecutor());
  }

  /**
   * Focuses the input of the current mode: the server URL or the license file.
   */
  public void focusFirst() {
    if (onPremise) {
      serverUrlField.focus();
    } else {
      fileChooser.focus();
    }
  }

  /**
   * Empties the server URL after a failed fetch, so that another one can be entered.
   */
  public void clearFields() {
    serverUrlField.setText(null);
  }

  public void registerFile() {
    // Requires the target to be a file; a URL target passes the first check but fails the second.
    Pair2<Path, URI> target = Assertions.requireNotNull(resolveTarget());
    Path licensePath = Assertions.requireNotNull(target.first);
    fileChooser.focus();
    fileRegistrar.registerFile(licensePath, listener(), uiExecutor());
  }

  public void setControlsEnabled(boolean enabled) {
    this.fileChooser.setEnabled(enabled);
    this.buyAction.setEnabled(enabled);
    if (retryAction != null) {
      this.retryAction.setEnabled(enabled);
    }
    this.applyAction.setEnabled(enabled);
  }

  protected void setMessage(String message) {
    this.messageLabel.setText(message);
  }

  public void showApplyButton() {
    this.applyVisible = true;
    updateVisibility();
  }

  private void updateVisibility() {
    this.fileChooser.setVisible(!onPremise);
    this.messageLabel.setVisible(!onPremise);
    if (applyButton != null) {
      this.applyButton.setVisible(!onPremise && applyVisible);
    }
    this.onPremiseLink.setVisible(!onPremise);
    this.serverUrlField.setVisible(onPremise);
    this.plainFileLink.setVisible(onPremise);
  }

  /**
   * Each call creates a new listener bound to this panel.
   */
  final RegistrationListener listener() {
    return new ExpiredLicenseListener(this);
  }

  private UiThreadExecutor uiExecutor() {
    // Each task is posted asynchronously through DisplayManager and skipped if the panel has been
    // cancelled by the time it runs, so late results from background work never reach the
    // listener.
    return runnable -> {
      DisplayManager.asyncExec(() -> {
        if (isCancelled()) {
          return;
        }
        runnable.run();
      });
    };
  }

  void setStatus(boolean enabled, String text) {
    setControlsEnabled(enabled);
    setMessage(text);
  }

  @Nullable
  private Pair2<Path, URI> resolveTarget() {
    // In file mode the chooser's path is tried first as an existing regular file, then its text as
    // an http or https URL. In server mode the text is tried first as a URL, then as a path to an
    // existing file. Text that is not a valid path gives null, and so does an empty field in
    // server mode.
    if (fileChooser.getEditor().isVisible2()) {
      Path target = existingFile(fileChooser.getPath());
      if (target != null) {
        return new Pair2<>(target, null);
      }
      URI uri = parseHttpUri(fileChooser.getText());
      if (uri != null) {
        return new Pair2<>(null, uri);
      }
      return null;
    }
    else if (serverUrlField.isFilled()) {
      String text = serverUrlField.getText();
      URI uri = parseHttpUri(text);
      if (uri != null) {
        return new Pair2<>(null, uri);
      }
      try {
        Path path = existingFile(Path.of(text));
        if (path == null) {
          return null;
        }
        return new Pair2<>(path, null);
      }
      catch (InvalidPathException ignored) {
        return null;
      }
    }
    return null;
  }

  @Nullable
  private static Path existingFile(@Nullable Path path) {
    if (path == null || !Files.isRegularFile(path)) {
      return null;
    }
    return path;
  }

  @Nullable
  private static URI parseHttpUri(@Nullable String value) {
    if (value == null) {
      return null;
    }
    try {
      URI uri = new URI(value);
      if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
        return null;
      }
      if (uri.getHost() == null) {
        return null;
      }
      return uri;
    }
    catch (URISyntaxException ignored) {
      return null;
    }
  }
}
