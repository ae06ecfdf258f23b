/*
 * Dialog that edits a remote's fetch URL, an optional push URL and an optional background-poll
 * checkbox. The constructor values decide which controls exist: the push field appears only for a
 * non-null push URL, and the checkbox only for a non-null poll flag. createMainControl builds and
 * lays out these controls, and checkEditor rejects an empty fetch URL. hasChildShells copies the
 * entered values into fields, and the getters return those copies, so the getters reflect the
 * user's input only after that override has run.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog to set fetch and maybe push urls.
 *
 */
public final class RemotePropertiesDialog extends ConfigurableDialog implements EditorChecker {

    /**
     * Encoded string form of the initial fetch URL, compared with the entered text in
     * hasUrlChanged.
     */
    private final String originalUrl;
    private final ResourceUri pushUrl;
    private final String pollSetting;
    private final Path path;
    private @NotNull TextField fetchUrlField;
    private @Nullable TextField pushUrlField;
    private @Nullable CheckBoxField pollCheckbox;
    private @Nullable String currentUrl;
    private @Nullable String currentPushUrl;
    /**
     * Holds the initial flag until hasChildShells overwrites it with the checkbox state; null
     * means that no checkbox is built.
     */
    private @Nullable Boolean pollEnabled;

    public RemotePropertiesDialog(@Nullable ResourceUri originalUrl, @Nullable ResourceUri pushUrl, @Nullable Boolean pollEnabled, @Nullable String pollSetting,
                                  @NotNull Path repositoryPath, @NotNull ShellScope shellScope) {
        super(268437616, "sgRemoteProperties", "Configure remote properties",
                "Change the URL and other properties for the remote.", shellScope);
        // Converted once, in the same form that createMainControl places in the field, so an
        // untouched field compares equal.
        this.originalUrl = originalUrl != null ? originalUrl.toEncodedString(true) : null;
        this.pushUrl = pushUrl;
        this.pollEnabled = pollEnabled;
        this.pollSetting = pollSetting;
        this.path = repositoryPath;

        setTitle("Remote Properties");
    }

    // EditorChecker

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Only the fetch URL is mandatory; a blank push field passes and is later stored as an
        // empty string.
        if (editor == fetchUrlField && fetchUrlField.getValue() == null) {
            throw new ValidationException();
        }
    }

    // ConfigurableDialog

    @Override
    protected @NotNull Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);

        // create URL controls
        fetchUrlField = RemoteUrlFields.createUrlField(null, path, panel);
        fetchUrlField.setValue(originalUrl);
        getEditorRegistrar().registerCheckingEditor(fetchUrlField, this);

        if (pushUrl != null) {
            pushUrlField = RemoteUrlFields.createUrlField("Push URL", null, path, panel);
            pushUrlField.setValue(pushUrl.toEncodedString(true));
            getEditorRegistrar().registerCheckingEditor(pushUrlField, this);
        }

        if (pollEnabled != null) {
            TooltipPanel pollTooltip = new TooltipPanel();
            pollCheckbox = new CheckBoxField("Perform background Poll or Fetch", pollTooltip, panel);
            // The flag is unboxed here, which is safe only because of the null check above.
            pollCheckbox.setChecked(pollEnabled);

            if (pollSetting != null) {
                pollTooltip.setTooltip(pollSetting);
            }
        }

        MnemonicAssigner mnemonics = MnemonicAssigner.newAssigner();
        fetchUrlField.addMnemonics(mnemonics);
        if (pushUrlField != null) {
            pushUrlField.addMnemonics(mnemonics);
        }
        if (pollCheckbox != null) {
            pollCheckbox.addMnemonics(mnemonics);
        }

        GridBuilder layout = GridBuilder.create(panel);
        layout.startLayout();
        layout.applyDefaults();
        layout.finishSetup();

        layout.addControl(fetchUrlField, layout.currentRow(), 0);

        if (pushUrlField != null) {
            layout.newRow();
            layout.addControl(pushUrlField, layout.currentRow(), 0);
        }

        if (pollCheckbox != null) {
            layout.addSpacer();
            layout.addSpanned(pollCheckbox.getControl(), layout.currentRow(), 0, 1, 3, Alignment.CENTER, Alignment.BEGIN);
        }

        return panel;
    }

    @Override
    protected void hasChildShells() {
        // Copies the widget state into plain fields before calling super. An empty push field
        // becomes an empty string rather than null, so a cleared push URL stays distinct from
        // having no push field at all.
        currentUrl = fetchUrlField.getText();
        currentPushUrl = pushUrlField != null ? StringUtils.nullToEmpty(pushUrlField.getValue()) : null;
        // Without a checkbox this stores false, which matches the case where no flag was passed
        // in.
        pollEnabled = pollCheckbox != null && pollCheckbox.isChecked();
        super.hasChildShells();
    }

    public @NotNull String getCurrentUrl() {
        return currentUrl;
    }

    public @Nullable String getCurrentPushUrl() {
        return currentPushUrl;
    }

    public boolean isPollEnabled() {
        return pollEnabled != null && pollEnabled;
    }

    public boolean hasUrlChanged() {
        return !Objects.equals(currentUrl, originalUrl);
    }
}
