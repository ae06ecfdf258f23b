/*
 * Dialog that asks for the URL used to initialize one submodule, prefilled from the configured
 * URL. A configured URL starting with a dot is resolved against the parent's origin URL. An empty
 * field fails validation. On hasChildShells, saveState copies the field text into resolvedUrl with
 * recursive set to false. SubmoduleInitGitJob reads both values afterwards. A second affirmative
 * button is wired to SubmoduleInitAndPullAction.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmoduleInitGitDialog extends ConfigurableDialog implements EditorChecker {
    private final String configuredUrl;
    private final String parentUrl;
    private TextField urlField;
    /**
     * Null until saveState runs.
     */
    private String resolvedUrl;
    private boolean recursive;

    public SubmoduleInitGitDialog(@Nullable String configuredUrl, @Nullable String parentUrl, @NotNull ShellScope context) {
        super(268437600, "sgSubmoduleInitGit", SubmoduleTexts.setUrlTitle(), SubmoduleTexts.customizeUrlMessage(), context);
        this.configuredUrl = configuredUrl;
        this.parentUrl = parentUrl;
        setTitle(SubmoduleTexts.initializeSubmoduleTitle());
        getLogger().setText(SubmoduleTexts.initializeName());
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite result = WidgetFactory.createPanel(parent);
        this.urlField = TextField.create(SubmoduleTexts.urlLabel(), result);
        // The field may start empty when resolveUrl returns null, and then the check below blocks
        // confirmation.
        this.urlField.setValue(resolveUrl(this.configuredUrl, this.parentUrl));
        this.getEditorRegistrar().registerCheckingEditor(this.urlField, this);
        this.urlField.bindTracker(this.uiTracker);
        LayoutBuilder2.centered(result).addFilled(this.urlField);
        return result;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (editor == this.urlField && this.urlField.getValue() == null) {
            throw new ValidationException("Please enter a valid URL or path for the submodule.");
        }
    }

    @Override
    protected void populate(@NotNull ButtonPanel buttonPanel) {
        // The default affirmative button is the one from getLogger; its text is set to the
        // initialize label in the constructor.
        Button initButton = buttonPanel.addButton(this.getLogger(), ButtonKind.AFFIRMATION);
        Button initAndPullButton = buttonPanel.addButton(new SubmoduleInitAndPullAction(this, SubmoduleTexts.initializeAndPullLabel()), ButtonKind.AFFIRMATION);
        buttonPanel.addButton(this.getCancelButton(), ButtonKind.CANCEL);
        this.setDefaultButton(initButton);
        this.uiTracker.track(initButton);
        this.uiTracker.track(initAndPullButton);
    }

    @Override
    protected void hasChildShells() {
        // The plain path always records recursive as false.
        this.saveState(false);
    }

    public String getResolvedUrl() {
        return this.resolvedUrl;
    }

    public boolean isRecursive() {
        return this.recursive;
    }

    /**
     * Package-private, so other code in the package can record the URL with recursive set to true.
     * It ends by running the superclass hasChildShells, which the override above skips.
     */
    void saveState(boolean recursive) {
        this.resolvedUrl = this.urlField.getNonNullValue();
        this.recursive = recursive;
        super.hasChildShells();
    }

    // Relative submodule URLs are resolved against the parent repository's URL.
    @Nullable
    private static String resolveUrl(@Nullable String configuredUrl, @Nullable String parentUrl) {
        // Cases: a null configured URL gives null; a null parent URL returns the configured one
        // unchanged, even if relative. An absolute configured URL such as "git@host:lib.git" is
        // returned as is. One like "../lib.git" is resolved, and yields null when resolve fails.
        if (configuredUrl != null && parentUrl != null) {
            if (!configuredUrl.startsWith(".") && !configuredUrl.startsWith("..")) {
                return configuredUrl;
            } else {
                ResourceUri baseUri = ResourceUri.parse(parentUrl);
                ResourceUri resolved = ResourceUri.resolve(baseUri, configuredUrl);
                return resolved != null ? resolved.toString() : null;
            }
        } else {
            return configuredUrl;
        }
    }
}
