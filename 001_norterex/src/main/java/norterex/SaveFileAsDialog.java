/*
 * Dialog that lets the user pick the local target file and choose whether to save the Before or
 * After state. SaveFileAsApplyAction and OverwriteConfirmedAction read its fields and fill
 * selectedFile and overwrite before closing it; SaveFileAsRunner then reads them through the
 * getters. fileChooser exists only after createMainControl has run, and both focusing and saving
 * depend on it.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SaveFileAsDialog extends StandardDialog {

    final boolean beforeEnabled;
    final boolean afterEnabled;

    final CommitHolder beforeRevision;
    final CommitHolder afterRevision;
    private final Path localFile;

    FileChooserField fileChooser;
    Path selectedFile;
    boolean overwrite;

    public SaveFileAsDialog(boolean beforeEnabled_, boolean afterEnabled_, CommitHolder beforeRevision_, @Nullable CommitHolder afterRevision_, Path localFile_, WindowPlacementProvider placer_, @NotNull ShellScope monitor_) {
        // The prompt mentions Before and After only when both sides are enabled; otherwise it asks
        // just for the target file.
        super(268437616, "sgLogCheckoutFileAs", "Save the repository file", (beforeEnabled_ && afterEnabled_ ? "Select whether to save the file state Before or After the selected commit." : "Select the local file to saved to."), monitor_);

        this.beforeRevision = beforeRevision_;
        this.afterRevision = afterRevision_;

        // At least one side must be enabled, or no save button would work.
        Assertions.check(beforeEnabled_ || afterEnabled_);
        updateUniqueItem(ComponentKind.dialogInfo, ListenerChange.remove);
        beforeEnabled = beforeEnabled_;
        afterEnabled = afterEnabled_;
        localFile = localFile_;

        setTitle("Save File As");
        setPlacer("log.checkoutFile", placer_);
    }

    @Override
    protected void populate(@NotNull ButtonPanel panel) {
        final Button beforeButton = panel.addButton(new SaveFileAsApplyAction(this, true), ButtonKind.AFFIRMATION);
        final Button afterButton = panel.addButton(new SaveFileAsApplyAction(this, false), ButtonKind.AFFIRMATION);
        // Cancel closes with code -1, apart from code 2 used after a confirmed save.
        panel.addButton(new CloseAction2(this, UiStrings.cancelLabel(), -1), ButtonKind.CANCEL);

        this.uiTracker.track(beforeButton);
        this.uiTracker.track(afterButton);

        // After is the default when enabled, else Before; the constructor check ensures at least
        // one of them is enabled.
        this.setDefaultButton(afterButton.isEnabled() ? afterButton : beforeButton);
    }

    @Override
    protected @NotNull Control createMainControl(@NotNull Composite parent_) {
        Composite panel;

        //### Panel ###

        panel = WidgetFactory.createPanel(parent_);

        final String fileExtension = FileNames.getExtension(PathUtils.getName(this.localFile));
        // A filter is offered only for an extension shorter than five characters: Foo.java gives
        // "*.java", while config.properties gives no filter.
        final LabeledKey extFilter = fileExtension != null && fileExtension.length() < 5 ? new LabeledKey("*." + fileExtension + "-files", "*." + fileExtension) : null;
        fileChooser = FileChooserField.createTextChooser("Target File", FileDialogLauncher.forSaving(extFilter, FileSaveAcceptFilter.create(this.getTitle()), this.getTitle()), this.getScope(), panel);
        fileChooser.setPath(this.localFile);
        fileChooser.setTracker(this.uiTracker);

        LayoutBuilder.forComposite(panel).add(LayoutBuilder.centeredRow(panel).add(fileChooser));
        return panel;
    }

    @Override
    protected void focusFirstControl() {
        fileChooser.focus();
    }

    public boolean isOverwrite() {
        return this.overwrite;
    }

    public @NotNull Path getSelectedFile() {
        return this.selectedFile;
    }

}
