/*
 * Log chooser dialog that turns the selected commit into a message. When hasChildShells runs, it
 * reads the label of the single selection, removes one trailing newline, normalizes the text and
 * stores it. getMessage then returns that text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SelectMessageFromLogDialog extends LogChooserDialog {

    private String message;

    public SelectMessageFromLogDialog(@NotNull RepoPaths repository,
            @NotNull RemoteConfig remoteConfig,
            @NotNull LogRootSettingsProvider settingsProvider,
            @NotNull CacheProvider cacheProvider,
            @NotNull ViewContext viewContext,
            @NotNull ShellScope parentWindow) {
        // The null argument and true flag are passed unchanged to LogChooserDialog.
        super(repository, remoteConfig, "sgCommitSelectMessageFromLog",
                CommitStrings.getSelectCommitTitle(),
                CommitStrings.getSelectCommitDescription(),
                null, true, settingsProvider, cacheProvider, viewContext,
                parentWindow);

        setTitle(CommitStrings.getSelectMessageTitle());
        getOkButton().setText(CommitStrings.getSelectLabel());
        // Placement is keyed by this id and uses the first dialog layout from the view context.
        setPlacer("git.commit.selectFromLog", 640,
                viewContext.getDialogLayouts().getFirst());
    }

    @Override
    protected void initChooser(LogChooserPresenter presenter)
            throws ValidationException {
        // Blocks confirmation until a commit is selected and shows this hint otherwise.
        presenter.checkSelection(
                "Select the commit whose message should be used.");
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        Control createMainControl = createContent(panel);

        OperationsLog.log(new String[0]);
        // The chooser content fills the wrapper panel, and the panel itself is returned.
        LayoutBuilder.of(panel).fill(createMainControl);

        contributeToolbar(MnemonicAssigner.createDefault());

        return panel;
    }

    @Override
    protected void hasChildShells() {
        // Fails here if there is not exactly one selection or it has no label, before any message
        // is stored.
        var info = Assertions
                .requireNotNull(getChooserModel().getSingleSelection());
        message = Assertions.requireNotNull(info.getLabel());
        // drop a single trailing line break
        if (message.endsWith("\n")) {
            // Only one newline is removed: "Fix bug\n\n" becomes "Fix bug\n" before normalization.
            message = message.substring(0, message.length() - 1);
        }
        message = AbstractSquashAction.normalizeCommitMessage(message);
        // The message is stored before the superclass handles completion, so code that runs then
        // can read it.
        super.hasChildShells();
    }

    /**
     * Returns null until hasChildShells has run.
     */
    public String getMessage() {
        return message;
    }
}
