/*
 * Error dialog showing a title, a description and a file path, with a Copy button that puts the
 * path on the clipboard through CopyPathTask. The constructor keeps the raw path for copying and
 * its PathAliases.replaceAliases form for display; createMainControl lays these out and populate
 * adds the buttons.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public final class PathCopyDialog extends InternalErrorDialog {
    /**
     * Package-private so CopyPathTask can read it; the copied value is this path made absolute,
     * not the displayed text.
     */
    final Path path;
    private final String title10;
    private final String description;
    private final String pathText;

    public PathCopyDialog(@NotNull String str, String str2, String str3, Path path2, boolean z, @NotNull ShellScope shellScope) {
        super(2160, str, z, shellScope);
        this.title10 = str2;
        this.description = str3;
        this.path = path2;
        this.pathText = PathAliases.replaceAliases(path2);
    }

    @Override
    protected void populate(@NotNull ButtonPanel buttonPanel) {
        // The ignore button is added as a CANCEL button only when available and then becomes the
        // default; otherwise the exit button is the default.
        Button addButtonOfKind = this.ignoreButton.isAvailable() ? buttonPanel.addButtonOfKind(this.ignoreButton, ButtonKind.CANCEL) : null;
        Button createExitButton = createExitButton(buttonPanel);
        setDefaultButton(addButtonOfKind != null ? addButtonOfKind : createExitButton);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        Composite createPanel = WidgetFactory.createPanel(composite);
        Control createFormattedLabel = ControlFactory.createFormattedLabel(this.title10, DisplayManager.getDispatcher().getTitleFont(), createPanel);
        // The description is laid out with a width of 400 scaled by the panel's DPI factor.
        Control createLabel = ControlFactory.createLabel(this.description, DisplayManager.getDispatcher().getDescriptionFont(), 400 * WidgetUtils.getDpiFactorOf(createPanel), createPanel);
        Button createActionButton = ButtonFactory.createActionButton(new CopyPathTask(this, "Copy"), createPanel);
        MnemonicAssigner.createChild().addButton(createActionButton);
        Text text = new Text(createPanel, 2056);
        text.setText(this.pathText);
        // These calls create three content rows and three content columns, each separated by a
        // spacing track, so indices run 0 to 4 with content at 0, 2 and 4 for the addControl calls
        // below.
        GridBuilder create = GridBuilder.create(createPanel);
        create.newRow();
        create.growColumns();
        create.growRows();
        create.newRowSpacing();
        create.newRow();
        create.newRowSpacing();
        create.newRow();
        create.addColumn();
        create.addColumnSpacing();
        create.addColumn();
        create.addColumnSpacing();
        create.addColumn();
        create.addControl(WidgetFactory.createImageLabel(Icons.getError(), createPanel), 0, 0, 5, 1, Alignment.BEGIN, Alignment.FILL);
        create.addControl(createFormattedLabel, 0, 2, 1, 3);
        create.addControl(createLabel, 2, 2, 1, 3);
        create.addControl(text, 4, 2, 1, 1, Alignment.CENTER, Alignment.FILL);
        create.addControl(createActionButton, 4, 4);
        return createPanel;
    }
}
