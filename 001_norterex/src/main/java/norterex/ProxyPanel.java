/*
 * Builds the proxy form, loads ProxySettings into it and writes the form back. createContents must
 * run first, since it creates every field that load, save, applyStyle and checkAndRun use. load
 * fills the fields at once and receives a ProxySync later through a callback; until it arrives
 * currentSettings stays null and checkAndRun simply runs its task. save does not write the
 * password; checkAndRun hands it to the ProxySync instead. Radio and checkbox changes reach
 * editorChanged, which shows or hides the host and auth sections.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Proxy related form fields in the settings.
 *
 * @see ProxySettings
 */
public final class ProxyPanel implements EditorListener {

    private final String appName;
    /**
     * When true, updateVisibility does nothing, so the host and auth sections keep whatever
     * visibility they already had.
     */
    private final boolean readOnly;

    private RadioField noProxyRadio;
    private RadioField systemProxyRadio;
    private RadioField httpProxyRadio;

    private TextField hostField;
    private RangedIntegerField portSpinner;
    private CheckBoxField authCheckbox;
    private TextField usernameField;
    private TrimmingTextField passwordField;
    private CardPanel passwordEditor;
    private Control noteLabel;
    private Control hostSection;
    private Control authSection;

    /**
     * Set only by onSettingsLoaded and null until the asynchronous load completes.
     */
    private ProxySync currentSettings;

    public ProxyPanel(String appName, boolean readOnly) {
        this.appName = appName;
        this.readOnly = readOnly;
    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        updateVisibility();
    }

    public void load(@NotNull ProxySettings settings, @NotNull ShellScope scope) {
        populate(settings);
        // The cast makes the method reference a Consumer of ProxySync; this call returns before
        // onSettingsLoaded runs.
        settings.createSyncAsync(scope, (Consumer<ProxySync>) this::onSettingsLoaded);
    }

    private void populate(ProxySettings settings) {
        // A proxy host takes precedence over auto-detect, so settings that have both are loaded as
        // the manual option.
        if (settings.getProxyHost() != null) {
            httpProxyRadio.notifyGroup();
        }
        else if (settings.isAutoDetect()) {
            systemProxyRadio.notifyGroup();
        }
        else {
            noProxyRadio.notifyGroup();
        }

        hostField.setValue(settings.getHost());
        portSpinner.setValue(settings.getPort());

        // The auth box reflects getProxyUser, while the username field takes getUser.
        authCheckbox.setChecked(settings.getProxyUser() != null);
        usernameField.setValue(settings.getUser());
    }

    private void onSettingsLoaded(ProxySync settings) {
        currentSettings = settings;

        // A locked ProxySync shows no card; otherwise the plain-text storage note is shown in the
        // password editor.
        passwordEditor.showCard(settings.isLocked() ? null : noteLabel);

        if (settings.isSyncing()) {
            // While syncing, the password field shows a placeholder rather than a value;
            // checkAndRun skips runSynced if the field is still blank in that state.
            passwordField.showPlaceholder();
        }
    }

    public Control createContents(Composite parent) {
        final Composite panel = WidgetFactory.createPanel(parent);

        ButtonGroup g = new ButtonGroup();
        noProxyRadio = new RadioField(UiStrings.noProxyLabel(), g, panel);
        systemProxyRadio = new RadioField(UiStrings.autoDetectProxyLabel(), g, panel);
        httpProxyRadio = new RadioField(UiStrings.manualProxyLabel(), g, panel);
        // hostSection must exist before updateVisibility below, and creating it also creates the
        // host, port, auth and password fields that the bindings refer to.
        hostSection = createHostSection(panel);

        noProxyRadio.bind(this);
        systemProxyRadio.bind(this);
        httpProxyRadio.bind(this);
        // Binding these four controls to this panel routes their changes to editorChanged.
        authCheckbox.bind(this);

        EnablementBinding.bindSource(httpProxyRadio,
                                     EnablementBinding.createEnabler(hostField),
                                     EnablementBinding.createControlEnabler(portSpinner.getField()),
                                     EnablementBinding.createEnabler(authCheckbox));
        // The username, password and password editor are enabled only when the auth box is checked
        // and the manual proxy radio is selected.
        EnablementBinding.bind(authCheckbox,
                               EnablementBinding.createEnabler(usernameField),
                               EnablementBinding.createEnabler(passwordField),
                               EnablementBinding.createControlEnabler(passwordEditor)).andEnabledFor(httpProxyRadio);

        // Sets the initial visibility to match the current selection before any change event has
        // fired.
        updateVisibility();

        GridBuilder builder = GridBuilder.create(panel);
        builder.reset();

        builder.startRow();
        builder.skipColumn();
        builder.nextColumn();
        builder.skipColumn();
        builder.nextColumn();
        builder.skipColumn();
        builder.nextColumn();
        builder.skipColumn();

        builder.add(noProxyRadio, 0, 0, 1, 2);
        builder.add(systemProxyRadio, 2, 0, 1, 2);
        builder.add(httpProxyRadio, 4, 0, 1, 2);

        builder.add(hostSection, 6, 1);

        return panel;
    }

    public void applyStyle(MnemonicAssigner assigner) {
        noProxyRadio.addTo(assigner);
        systemProxyRadio.addTo(assigner);
        httpProxyRadio.addTo(assigner);
        hostField.addTo(assigner);
        portSpinner.addListener2(assigner);
        authCheckbox.attachTo(assigner);
        usernameField.addTo(assigner);
        passwordField.addTo(assigner);
    }

    /**
     * Only the manual option validates input: a null host or, with auth on, a null username raises
     * FormValidationException naming that field before any setter is called. The other two options
     * clear the host and set auto-detect only for the system option; the user is left as it was.
     */
    public void save(ProxySettings settings) throws FormValidationException {
        boolean autoDetect = false;

        if (httpProxyRadio.isChecked()) {
            String host = hostField.getValue();
            if (host == null) {
                throw new FormValidationException(hostField, "qProxySettingsEnterValidHost",
                                               "Please enter a valid host.",
                                               "To not use a proxy, select the '" + UiStrings.noProxyLabel() + "' option.");
            }
            // The port is read only after the host check, so a missing host is reported first.
            int port = portSpinner.getValidatedValue();

            if (authCheckbox.isChecked()) {
                String user = usernameField.getValue();
                if (user == null) {
                    throw new FormValidationException(usernameField, "qProxySettingsEnterUsername",
                                                   "Please enter a username.",
                                                   "If your proxy does not need authentication,"
                                                   + " unselect the '" + UiStrings.proxyAuthLabel() + "' option.");
                }
                settings.setUser(user);
            }
            else {
                settings.setUser(null);
            }

            settings.setHost(host);
            settings.setPort(port);
        }
        else {
            settings.setHost((String)null);

            autoDetect = systemProxyRadio.isChecked();
        }

        // Written last for every option, so the manual option always stores false here.
        settings.setAutoDetect(autoDetect);
    }

    /**
     * Runs postCheck either directly or through currentSettings.runSynced with the password. It
     * runs directly when no ProxySync has arrived yet, or when manual auth is on while syncing and
     * the password field is blank. Otherwise the token is the password text when manual auth is
     * on, and null in every other case.
     */
    public void checkAndRun(Runnable postCheck) {
        if (currentSettings == null) {
            postCheck.run();
            return;
        }

        String jwtToken = null;
        if (httpProxyRadio.isChecked() && authCheckbox.isChecked()) {
            if (currentSettings.isSyncing() && passwordField.isBlank()) {
                postCheck.run();
                return;
            }

            jwtToken = passwordField.getValue();
        }

        currentSettings.runSynced(jwtToken, postCheck);
    }

    private void updateVisibility() {
        if (readOnly) {
            return;
        }

        boolean isProxy = httpProxyRadio.isChecked();
        // The auth section is shown only while the manual radio is also selected, even if the box
        // stays checked.
        boolean isAuth = isProxy && authCheckbox.isChecked();
        hostSection.setVisible(isProxy);
        authSection.setVisible(isAuth);
    }

    private Control createHostSection(Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);

        hostField = TextField.create(UiStrings.hostLabel(), panel);
        portSpinner = new RangedIntegerField(UiStrings.portLabel(), panel, 0, 65536);
        authCheckbox = new CheckBoxField(UiStrings.proxyAuthLabel(), panel);
        authSection = createAuthSection(panel);

        ControlRow row = ControlRow.create(panel);
        row.add(hostField);
        row.addSpacer();
        row.add(portSpinner.getField());
        row.addSpacer();
        row.add(authCheckbox);
        row.addSpacer();
        row.add(authSection);
        return panel;
    }

    private Control createAuthSection(Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);

        usernameField = TextField.create(UiStrings.usernameLabel(), panel);
        passwordField = new TrimmingTextField(UiStrings.passwordLabel(), panel);
        passwordEditor = new CardPanel(panel);

        // The note width is 400 scaled by the panel's DPI factor; the label is placed inside
        // passwordEditor so onSettingsLoaded can show it as a card.
        noteLabel = ControlFactory.createLabel("Note: The password will be stored in plain text in " + appName + "'s configuration area!",
                                                 DisplayManager.getDispatcher().getSystemFont(),
                                                 400 * WidgetUtils.getDpiFactorOf(panel), passwordEditor);

        GridBuilder builder = GridBuilder.create(panel);
        builder.reset();

        builder.endSection();

        builder.startSection();

        builder.startRow();
        builder.skipColumn();
        builder.nextColumn();
        builder.skipColumn();
        builder.nextColumn();
        builder.skipColumn();

        builder.addField(usernameField, 0, 1);
        builder.addField(passwordField, 2, 1);

        builder.add(passwordEditor, 4, 1, 1, 3);

        return panel;
    }
}
