/*
 * Shows a commit chooser for reverting one commit, with a Revert & Commit button and a plain
 * Revert button whose enabled state follows the selection. updateSelection stores the chosen
 * commit and the commit flag, then closes with code 2; disposeShell saves the flag only for that
 * code, and callers read the result through getSelectedCommit and isCommitAfterRevert. The saved
 * flag decides which button is default on the next opening.
 */
package norterex;

import com.miratra.norterex.Icons;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RevertDialog extends LogChooserDialog implements EditorListener {
    private final Action revertAndCommitButton;
    private final Action revertButton;
    private final ActionOptions settings;
    private Sha1Digest selectedCommit;
    private boolean commitAfterRevert;
    private final ScopedRepo repository;

    public RevertDialog(
      @NotNull ScopedRepo repository,
      @Nullable String commitText,
      LogRootSettingsProvider logRootSettings,
      @NotNull CacheProvider cacheProvider,
      @NotNull ViewContext viewContext,
      @NotNull ActionContext3 actionContext,
      @NotNull ActionOptions settings
    ) {
        super(
          repository,
          MergeActions.noCommitName("sgRevert", commitText),
          RevertTexts.getRevertActionName(),
          RevertTexts.getSelectCommitHint(),
          Icons.getMergeImage(),
          false,
          logRootSettings,
          cacheProvider,
          viewContext,
          actionContext.getShellScope()
        );

        this.settings = settings;
        this.repository = repository;

        setTitle(RevertTexts.getRevertId());
        getShell().setText(RevertTexts.getRevertButton());
        // Placement uses the "git.revert" key with 730 by 570.
        setPlacer("git.revert", 730, 570, settings.getEditorPair().getFirst());

        // Only the commit button receives commitText, so only it can drop the ID requirement; its
        // flag is true, the plain button's false.
        revertAndCommitButton = new RevertCustomMessageButton(this, RevertTexts.getRevertCommitButton(), true, commitText);
        revertButton = new RevertDialogAction(this, RevertTexts.getRevertButton(), false);
    }

    /**
     * Re-evaluates both buttons, whose enabled state follows the chooser's selection.
     */
    private void refreshButtons() {
        revertAndCommitButton.refreshState();
        revertButton.refreshState();
    }

    @Override
    protected void initChooser(LogChooserPresenter presenter) throws ValidationException {
        // Delegates selection checking to CommitSelectionChecks; a ValidationException from it
        // propagates to the caller.
        CommitSelectionChecks.checkRevertSelection(presenter.getSelectedItems());
    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        refreshButtons();
    }

    @Override
    protected void populate(@NotNull ButtonPanel panel) {
        final Button button = panel.addButton(revertAndCommitButton, ButtonKind.AFFIRMATION);
        final Button button1 = panel.addButton(revertButton, ButtonKind.AFFIRMATION);
        panel.addControlOfKind(getCancelButton(), ButtonKind.CANCEL);

        uiTracker.addButton(button);
        uiTracker.addButton(button1);

        // The commit button is default only when the saved preference is true and that button is
        // currently enabled; otherwise Revert is.
        setDefaultButton(isCommitOptionEnabled() ? button : button1);
    }

    @Override
    protected void setPanelVisible(boolean enabled) {
        revertAndCommitButton.setEnabled(enabled);
        revertButton.setEnabled(enabled);
    }

    @Override
    protected Action createRefreshHandler() {
        return isCommitOptionEnabled() ? revertAndCommitButton : revertButton;
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        final Control content = createContent(composite);
        // Colors chooser entries by reachability from the current HEAD.
        CommitReachabilityColorScheme.install(getChooserModel(), repository.getHeadId(), new ThemeColorProvider(composite.getDisplay()), true);
        contributeToolbar(uiTracker);

        return content;
    }

    @Override
    protected void disposeShell(int returnCode) {
        super.disposeShell(returnCode);
        // Code 2 is the one updateSelection closes with, so cancelling keeps the previously saved
        // choice.
        if (returnCode == 2)
            this.settings.getPreferences().putBoolean("git.revert.commit", commitAfterRevert);
    }

    @NotNull
    public Sha1Digest getSelectedCommit() {
        // Holds a value only after updateSelection has run.
        final Sha1Digest commit = this.selectedCommit;

        return commit;
    }

    public boolean isCommitAfterRevert() {
        return (this.commitAfterRevert);
    }

    private boolean isCommitOptionEnabled() {
        // The same key disposeShell writes, defaulting to true on first use.
        final boolean showOption = this.settings.getPreferences().getBoolean("git.revert.commit", true);
        return (showOption && revertAndCommitButton.isEnabled());
    }

    void updateSelection(boolean commitAfterRevert) {
        final RefNodeInfo selection = getChooserModel().getSingleSelection();
        // With no single selection the dialog stays open and nothing is recorded.
        if (selection == null)
            return;

        updateButtons(false);
        // Both fields are set before close(2), so disposeShell and the getters see the new values.
        this.commitAfterRevert = commitAfterRevert;
        selectedCommit = selection.getCommitId();
        close(2);
    }

}
