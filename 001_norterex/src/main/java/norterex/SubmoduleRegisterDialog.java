/*
 * Dialog for choosing the URL under which a nested repository is registered as a submodule. It
 * offers the candidate list built by SubmoduleAddOperation as an editable combo history. An empty
 * value fails validation. The chosen text is captured when hasChildShells runs and read through
 * getSelectedPath.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SubmoduleRegisterDialog extends ConfigurableDialog implements EditorChecker {
    /**
     * Raw list of candidate URL strings, ordered as buildCandidateUrls returns them.
     */
    private final List candidates;
    private EditableComboField pathEditor;
    private String selectedPath;

    public SubmoduleRegisterDialog(List candidates, @NotNull ShellScope context) {
        super(268437616, "sgSubmoduleRegister", SubmoduleTexts.registerNestedRootTitle(), SubmoduleTexts.selectSubmoduleUrlMessage(), context);
        this.candidates = candidates;
        this.setTitle(SubmoduleTexts.registerSubmoduleTitle());
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite result = WidgetFactory.createPanel(parent);
        this.pathEditor = new EditableComboField(SubmoduleTexts.urlLabel(), result);
        // Candidates become the combo's history, so the user can pick one or type a different URL
        // or path.
        this.pathEditor.setHistory(this.candidates, null);
        this.pathEditor.finish();
        this.getEditorRegistrar().registerCheckingEditor(this.pathEditor, this);
        LayoutBuilder2.centered(result).addFilled(this.pathEditor);
        return result;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (editor == this.pathEditor && this.pathEditor.getValue() == null) {
            throw new ValidationException("Please enter a valid URL or path for the submodule.");
        }
    }

    /**
     * The value is copied before the superclass handling runs; addSubmodule then parses it as a
     * ResourceUri.
     */
    @Override
    protected void hasChildShells() {
        this.selectedPath = this.pathEditor.getValue();
        super.hasChildShells();
    }

    @NotNull
    public String getSelectedPath() {
        String result = this.selectedPath;
        return result;
    }
}
