package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the URL and name of a remote to add before the repository is pushed. The values of the
 * last confirmed dialog for the same repository are offered again.
 */
public final class AddRemoteDialog extends ConfigurableDialog implements EditorChecker {

    @Nullable
    private final Pair upstream;
    private final RemoteNameChooser nameChooser;
    private final String repositoryName;

    private TextField urlField;
    private TextField nameField;
    private CheckBoxField upstreamCheckbox;

    private String url;
    private String remoteName;
    private boolean createUpstream;

    /**
     * upstream is the cached pair of URL and remote name, or null.
     */
    public AddRemoteDialog(@Nullable Pair upstream, @NotNull RemoteNameChooser nameChooser, @NotNull String repositoryName, @NotNull ShellScope shellScope) {
        super(268437616, "sgPushAddRemote", AddRemoteMessages.getTitle(), AddRemoteMessages.getDescription(), shellScope);
        this.upstream = upstream;
        this.nameChooser = nameChooser;
        this.repositoryName = repositoryName;

        // The repository name goes into the title so that dialogs for different repositories can
        // be told apart.
        setTitle(AddRemoteMessages.getTitle() + " - " + repositoryName);
    }

    // EditorChecker

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // The URL field passes only once it yields a value.
        if (editor == urlField && urlField.getValue() == null) {
            throw new ValidationException();
        }
        if (editor == nameField) {
            // Only an exception from the chooser fails this check; the returned name is not used
            // here.
            nameChooser.getValidatedName();
        }
    }

    // ConfigurableDialog

    @Override
    protected @NotNull Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);

        urlField = TextField.create("URL", panel);
        // A cached remote name, if there is one, seeds the name field.
        nameField = nameChooser.createNameField("Remote Name", panel, upstream != null ? (String) upstream.second : null);
        // The name is "origin" while that is free, else it follows the URL as long as the user has
        // not changed it.
        nameChooser.attachSuggester(urlField);
        if (upstream != null) {
            urlField.setValue((String) upstream.first);
        }
        // Both fields are checked through checkEditor above.
        getEditorRegistrar().registerCheckingEditor(urlField, this);
        getEditorRegistrar().registerCheckingEditor(nameField, this);

        upstreamCheckbox = new CheckBoxField("Configure tracking of the pushed branch", panel);
        // Tracking is on by default, since the cached pair does not carry this choice.
        upstreamCheckbox.setChecked(true);

        MnemonicAssigner mnemonics = MnemonicAssigner.create();
        upstreamCheckbox.attachTo(mnemonics);
        mnemonics.assign();

        GridBuilder layout = GridBuilder.create(panel);
        // The labels take the first column and, after a gap, the fields the growing third.
        layout.addColumn();
        layout.addGapColumn();
        layout.addFillColumn();
        layout.addControl(urlField, layout.addDefaultRow(), 0);
        layout.addControl(nameField, layout.addDefaultRow(), 0);
        // The minimal row separates the checkbox from the two fields above it.
        layout.addMinHeightRow();
        layout.addControl(upstreamCheckbox, layout.addDefaultRow(), 2);

        return panel;
    }

    /**
     * Captures the field values before the dialog's controls are disposed; the getters below
     * return these copies.
     */
    @Override
    public void hasChildShells() {
        url = urlField.getText();
        remoteName = nameChooser.getValidatedNameUnchecked();
        createUpstream = upstreamCheckbox.isChecked();
        super.hasChildShells();
    }

    /**
     * Holds a value only after hasChildShells has run.
     */
    public @NotNull String getUrl() {
        return url;
    }

    public @NotNull String getRemoteName() {
        return remoteName;
    }

    /**
     * No hosting provider is chosen in this dialog; the remote is added for the URL alone.
     */
    public @Nullable ProviderStore getProvider() {
        return null;
    }

    /**
     * False until hasChildShells has run.
     */
    public boolean isCreateUpstream() {
        return createUpstream;
    }
}
