/*
 * A dialog for choosing a ResolveChoice and whether to stage the result. The radio group always
 * shows leave-as-is, ours and theirs, each disabled unless allowed, and adds the conflict solver
 * option only when it is allowed. The stage checkbox is visible only for choices in
 * stageableChoices; for any other choice it is hidden and forced checked. editorChanged keeps
 * choice and stageState current while the dialog is open, onOpened captures the initial values,
 * and getChoice and isStaged report the outcome.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ConflictResolvePage extends StandardDialog implements EditorListener {
    private final ResolveLabels owner;
    private final Set allowedChoices;
    private final Set stageableChoices;
    private RadioGroup choiceSelector;
    private CheckBoxField stageCheckBox;
    /**
     * Remembers the user's checkbox value while it is hidden, so switching to a non-stageable
     * choice and back restores it. It starts out checked.
     */
    private boolean stageState = true;
    private ResolveChoice choice;

    public ConflictResolvePage(
            @NotNull ResolveLabels owner,
            @NotNull Set allowedChoices,
            @NotNull Set stageableChoices,
            @NotNull ShellScope shellScope
    ) {
        super(2160, "sgResolve", "Resolve Conflict", "Select which content to use for the resolved file(s).", shellScope);
        this.owner = owner;
        this.allowedChoices = allowedChoices;
        this.stageableChoices = stageableChoices;
        setTitle(ConflictTexts.resolveTitle());
        setMessage(ConflictTexts.resolvedLabel());
    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        if (editor == this.choiceSelector) {
            this.choice = (ResolveChoice) this.choiceSelector.getSelectedValue();
            this.prepareAndShow();
        } else if (editor == this.stageCheckBox && this.stageCheckBox.isEnabled()) {
            this.stageState = this.stageCheckBox.isChecked();
        }
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite composite = WidgetFactory.createPanel(parent);
        this.choiceSelector = new RadioGroup(ConflictTexts.contentLabel(), composite);
        this.choiceSelector.addOption(ConflictTexts.leaveAsIsText(), ResolveChoice.ASIS);
        this.choiceSelector.addOption(ConflictTexts.setToPrefix() + this.owner.getLeftLabel(true), ResolveChoice.OURS);
        this.choiceSelector.addOption(ConflictTexts.setToPrefix() + this.owner.getRightLabel(true), ResolveChoice.THEIRS);
        if (this.allowedChoices.contains(ResolveChoice.CONFLICT_SOLVER)) {
            this.choiceSelector.addOption("Open Conflict Solver", ResolveChoice.CONFLICT_SOLVER);
        }
        this.choiceSelector.setOptionEnabled(ResolveChoice.ASIS, this.allowedChoices.contains(ResolveChoice.ASIS));
        this.choiceSelector.setOptionEnabled(ResolveChoice.OURS, this.allowedChoices.contains(ResolveChoice.OURS));
        this.choiceSelector.setOptionEnabled(ResolveChoice.THEIRS, this.allowedChoices.contains(ResolveChoice.THEIRS));
        // Leave-as-is is preselected only when it is enabled; otherwise this code makes no default
        // selection.
        if (this.choiceSelector.isOptionEnabled(ResolveChoice.ASIS)) {
            this.choiceSelector.select(ResolveChoice.ASIS);
        }
        this.stageCheckBox = new CheckBoxField("Stage file (reset conflict state)", composite);
        this.choiceSelector.addListener(this);
        this.stageCheckBox.addListener(this);
        // Runs once here so the checkbox matches the initial selection before the dialog opens.
        this.prepareAndShow();
        this.choiceSelector.addListener(uiTracker);
        this.stageCheckBox.addListener(uiTracker);
        ControlRow builder = ControlRow.create(composite);
        builder.addRadioGroup(this.choiceSelector);
        builder.addGap();
        builder.addCheckBox(this.stageCheckBox);
        return composite;
    }

    @Override
    protected void onOpened() {
        this.choice = (ResolveChoice) this.choiceSelector.getSelectedValue();
        this.stageState = this.stageCheckBox.isChecked();
        super.onOpened();
    }

    public ResolveChoice getChoice() {
        return this.choice;
    }

    public boolean isStaged() {
        // A choice outside stageableChoices always reports staged. For example, with stageState
        // false and such a choice, the result is still true.
        return this.stageState || !this.stageableChoices.contains(this.choice);
    }

    // Staging is only optional for some choices; otherwise it is forced on
    private void prepareAndShow() {
        if (this.stageableChoices.contains(this.choiceSelector.getSelectedValue())) {
            this.stageCheckBox.setVisible2(true);
            this.stageCheckBox.setChecked(this.stageState);
        } else {
            this.stageCheckBox.setVisible2(false);
            this.stageCheckBox.setChecked(true);
        }
    }
}
