package norterex;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RebaseProgressPage extends StandardDialog implements EditorListener {

    /**
     * When false, the continue option gets a tooltip about unresolved conflicts, and skip receives
     * the group notification.
     */
    private final boolean canContinue;
    private RadioField continueButton;
    private RadioField skipButton;
    private RadioField abortButton;
    private boolean continueSelected;
    private boolean skipSelected;
    private boolean abortSelected;

    public RebaseProgressPage(boolean canContinue, ShellScope shellScope) {
        super(268437616, "sgRebaseProcess", "Rebase in progress", "You are currently in the middle of a rebase. Specify how you want to proceed.", Icons.getRebaseImage(), shellScope);
        this.canContinue = canContinue;
        setTitle(RebaseStrings.getRebaseTitle());
    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        updateAffirmState();
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        ButtonGroup group = new ButtonGroup();
        TooltipPanel tooltipPanel = new TooltipPanel();
        continueButton = new RadioField("Continue rebase", group, tooltipPanel, panel);
        // The tooltip panel is passed only to the continue button, so this text belongs to that
        // option.
        if(!canContinue)
            tooltipPanel.setTooltip("Can't continue because of unresolved conflicts.");
        skipButton = new RadioField("Skip current patch", group, panel);
        abortButton = new RadioField("Abort rebase", group, panel);
        Control continueDescription = ControlFactory.createFormattedLabel(RebaseStrings.getContinueDescription(), DisplayManager.getDispatcher().getFont(), panel);
        Control skipDescription = ControlFactory.createFormattedLabel(RebaseStrings.getSkipDescription(), DisplayManager.getDispatcher().getFont(), panel);
        Control abortDescription = ControlFactory.createFormattedLabel(RebaseStrings.getAbortDescription(), DisplayManager.getDispatcher().getFont(), panel);
        if(canContinue)
            continueButton.notifyGroup();
        else {
            continueButton.setChecked(false);
            continueDescription.setEnabled(false);
            skipButton.notifyGroup();
        }
        // Binding happens after the defaults are set, and updateAffirmState runs once directly so
        // the affirm button matches the initial state before any change event arrives.
        continueButton.bind(this);
        skipButton.bind(this);
        abortButton.bind(this);
        updateAffirmState();
        GridBuilder builder = GridBuilder.of(panel);
        builder.startGrid();
        builder.setDefaults();
        builder.newRow();
        builder.addSpacer();
        builder.newRow();
        builder.addGap();
        builder.newRow();
        builder.addSpacer();
        builder.newRow();
        builder.addGap();
        builder.newRow();
        builder.addSpacer();
        builder.newRow();
        // Buttons are placed at positions 0, 4 and 8 spanning two cells, and each description sits
        // two positions later and one position in, so the pairs appear in the order continue,
        // skip, abort.
        builder.place(continueButton, 0, 0, 1, 2);
        builder.place(continueDescription, 2, 1, 1, 1, Alignment.FILL, Alignment.BEGIN);
        builder.place(skipButton, 4, 0, 1, 2);
        builder.place(skipDescription, 6, 1, 1, 1, Alignment.FILL, Alignment.BEGIN);
        builder.place(abortButton, 8, 0, 1, 2);
        builder.place(abortDescription, 10, 1, 1, 1, Alignment.FILL, Alignment.BEGIN);
        return panel;
    }

    @Override
    protected void hasChildShells() {
        // Copies the checked states into fields because createRebaseProcess reads only these
        // flags, not the buttons.
        continueSelected = continueButton.isChecked();
        skipSelected = skipButton.isChecked();
        abortSelected = abortButton.isChecked();
        super.hasChildShells();
    }

    public AbstractRebaseAction createRebaseProcess(RepoPaths repoPaths, ActionContext3 context3, ActionOptions options) {
        OperationHost operationHost = context3.getOperationHost();
        // The flags are checked in the order continue, skip, abort; the continue action takes the
        // rebase.preserveDirty preference, which is false when unset.
        if(continueSelected)
            return new ContinueRebaseAction(repoPaths, true, operationHost, options, options.getChangeCallback(), options.getPreferences().getBoolean("rebase.preserveDirty", false), context3.getShellScope());
        if(skipSelected)
            return new SkipPatchOperation(repoPaths, operationHost, options);
        if(abortSelected)
            return new RebaseAbortAction(repoPaths, operationHost, options);
        // Reached when none of the flags is set, for example if hasChildShells never ran.
        throw new BugException();
    }

    private void updateAffirmState() {
        getAffirmButton().setEnabled(continueButton.isChecked() || skipButton.isChecked() || abortButton.isChecked());
    }
}
