/*
 * Exports the current comparison as an HTML file. Executing the action asks for a save path
 * through a file dialog. The model's diff is then streamed into a DiffHtmlWriter set up with both
 * side names, the model's color scheme and its tab width.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class HtmlExportAction extends Action {
    private final String leftName;
    private final String rightName;
    private final CompareModel model;
    private final ShellScope parentShell;

    public static void exportAsHtml(String leftName, String rightName, CompareModel model, ShellScope parentShell) {
        FileDialogLauncher.forSaving(new LabeledKey("HTML-files", "*.html"), FileSaveAcceptFilter.create("Export as HTML-File"), null).choose(null, parentShell, (Consumer<Path>)((path) -> {
            try {
                DiffHtmlWriter writer = new DiffHtmlWriter(path, leftName, rightName, model.getColorScheme(), model.getTabWidth());
                writer.setWrapWidth(120);
                // The model drives the writer through the whole diff; the writer is closed only
                // after the visit returns.
                model.visitDiff(writer);
                writer.close();
            } catch (IOException ex) {
                // An IOException from opening, writing or closing is reported in a deferred error
                // dialog that names the absolute path and the exception message.
                MessageDialogs.showErrorLater("scFileCompareExportAsHtmlFailed", "Export as HTML-File", "While writing the file\n" + PathUtils.getAbsolutePath(path) + "\nan error occurred.", "Details: " + ex.getMessage(), false, parentShell, new ComponentKind[0]);
            }
        }));
    }

    public HtmlExportAction(@NotNull CompareModel model, @NotNull String leftName, @NotNull String rightName, @NotNull ShellScope parentShell) {
        this.model = model;
        this.leftName = leftName;
        this.rightName = rightName;
        this.parentShell = parentShell;
        // The label and description come from HtmlExportText; execute reuses the static export
        // with the values captured here.
        this.setText(HtmlExportText.getTitle());
        this.setDescription(HtmlExportText.getDescription());
    }

    @Override
    protected void execute() {
        exportAsHtml(this.leftName, this.rightName, this.model, this.parentShell);
    }
}
