/*
 * Collects a branch name, and a base branch when there is a choice, and hands both to a runner
 * that executes the subclass's runFlow. The constructor fixes the list of candidate bases.
 * createMainControl builds the widgets in this order: addNameControls, bindData, registration of
 * this dialog as checking editor for the name field, then layoutControls. hasChildShells copies
 * the entered name and the chosen base into resolvedName and resolvedBase. DialogFlowRunner,
 * created through createRunner, reads those two fields later.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Base class for flow dialogs that prompt for a name, and
// potentially a base branch. While the operation runs the entered
// name is kept in the nameSource object holder, so it is offered
// again if the operation does not complete.

abstract class BranchNameDialog extends ConfigurableDialog implements EditorChecker {
    /**
     * Holds the name between dialog openings. FlowDialogTask passes the owning action's holder, so
     * a value left here outlives this dialog and is picked up again by restoreName.
     */
    final ObjectHolder nameSource;
    @NotNull
    private final CommitRef3 startBranch;
    private final List branches;
    private final String fallbackName;
    private final String initialName;
    private final String typeTitle;
    private final String typeKey;
    private final String prefix;
    private final Set existingNames;
    private TextField nameField;
    private Label resultLabel;
    @Nullable
    private BaseBranchCombo baseCombo;
    /**
     * resolvedBase and resolvedName are filled by hasChildShells and read by DialogFlowRunner.
     * Both are null until hasChildShells has run.
     */
    CommitRef3 resolvedBase;
    String resolvedName;

    protected BranchNameDialog(final String prefix,
                               final Set existingNames,
                               final ObjectHolder nameSource,
                               @NotNull final CommitRef3 startBranch,
                               @NotNull final List branches,
                               final String fallbackName, final String initialName,
                               final String typeTitle,
                               final String typeKey, @NotNull final String title,
                               final String summary,
                               @Nullable final Image icon,
                               final WindowPlacementProvider windowPlacementProvider,
                               final ShellScope shellScope) {
        super(268437616, title,
                "Start a new " + typeKey, summary, icon, shellScope);

        this.prefix = prefix;
        this.existingNames = existingNames;
        this.nameSource = nameSource;
        this.startBranch = startBranch;
        // The list is copied first, so appending the start branch leaves the caller's list
        // untouched. Appending it when missing guarantees the start branch is always a candidate.
        // Example: [develop] with start branch master gives [develop, master].
        this.branches = new ArrayList(branches);
        this.fallbackName = fallbackName;
        this.initialName = initialName;
        this.typeTitle = typeTitle;
        this.typeKey = typeKey;

        if (! this.branches.contains(startBranch)) {
            this.branches.add(startBranch);
        }

        // The placement key comes from typeKey; for typeKey support it is support.start.
        setPlacer(typeKey + ".start", 300, 50, windowPlacementProvider);
        setTitle("Start " + this.typeTitle);
        getLogger().setText("Start");
    }

    @Override
    @NotNull
    protected final Control createMainControl(@NotNull Composite parent) {
        Composite content = WidgetFactory.createPanel(parent);
        // The order matters here. bindData, editor registration and layoutControls all use fields
        // created by addNameControls. Subclasses extend these hooks by calling super first.
        addNameControls(content);
        bindData(uiTracker);
        getEditorRegistrar().registerCheckingEditor(nameField, this);
        final GridBuilder layout = GridBuilder.forComposite(content);
        layoutControls(layout);
        return content;
    }

    /**
     * The duplicate check compares the text as typed, without the prefix. Validation and the
     * result label use the prefix plus the text. Example: prefix support/ and text 1.0 produce
     * Resulting Branch: support/1.0 when BranchNameFilter.validate returns null. Any failure is
     * caught, the label is cleared, and the exception is rethrown, so the label never shows a
     * rejected name.
     */
    @Override
    public final void checkEditor(@NotNull Editor editor) throws ValidationException {
        try {
            String node = this.nameField.getText();

            // A null text fails with a ValidationException that carries no message.
            if (node == null) {
                throw new ValidationException();
            } else if (this.existingNames.contains(node)) {
                throw new ValidationException("A " + this.typeKey + " with this name already exists. Choose a different name.");
            } else {
                node = this.prefix + node;
                String error = BranchNameFilter.validate(node);

                if (error != null) {
                    throw new ValidationException("Invalid " + this.typeKey + " name: " + error);
                } else {
                    this.resultLabel.setText(Localization.translateRequired("Resulting Branch: " + node, ComponentKind.label, this.getShell()));
                }
            }
        } catch (ValidationException ex) {
            this.resultLabel.setText("");
            throw ex;
        }
    }

    protected abstract void runFlow(@NotNull String name, @NotNull CommitRef3 base, @NotNull GitFlowFacade flow, @NotNull RepositoryChangeListener changeListener, @NotNull OutputListener outputListener) throws GitException;

    /**
     * The name and base are captured before super runs. Without a base chooser, the base falls
     * back to startBranch.
     */
    @Override
    protected void hasChildShells() {
        this.resolvedName = this.nameField.getResolvedText();
        this.resolvedBase = this.baseCombo != null ? (CommitRef3) this.baseCombo.getSelectedItem() : this.startBranch;
        super.hasChildShells();
    }

    public final AbstractEnvironmentTask createRunner(RepositoryInfo model, GitFlowConfig config) {
        return new DialogFlowRunner(this, model, config);
    }

    protected void addNameControls(Composite body) {
        this.nameField = new TextField(this.typeTitle + " Name", false, body);
        this.restoreName();
        // Replaces event.text of every event this listener receives with the result of
        // BranchNameFilter.normalize.
        this.nameField.getTextWidget().addListener(25, (event) -> event.text = BranchNameFilter.normalize(event.text));

        this.resultLabel = WidgetFactory.createLabel(body);
        this.resultLabel.setFont(DisplayManager.getDispatcher().getFont());
        // Offer a choice of the base branch only if there are several candidates
        if (branches.size() >= 2 && (!GitFlowConfig.getExternalGitFlow() || GitFlowConfig.AVH_VERSION_PROP.getValueSynchronized())) {
            // Besides needing at least two candidates, the chooser needs either built-in flow
            // handling or the AVH version property to be set. Items are sorted by display name
            // using a null-tolerant compare. The start branch is preselected, so by default the
            // base equals startBranch.
            this.baseCombo = new BaseBranchCombo(this, "Base", body);
            this.baseCombo.setItems(CollectionUtils.sortedCopy(this.branches, (lhs, rhs) ->
                    Comparators.compareNullable((Comparable)((CommitRef3)lhs).getDisplayName(), (Comparable)((CommitRef3)rhs).getDisplayName())));

            this.baseCombo.setSelectedItem(this.startBranch);
        }
    }

    /**
     * Returns false until addNameControls has run, because baseCombo is only created there.
     */
    protected final boolean hasBaseChooser() {
        return this.baseCombo != null;
    }

    protected void bindData(MnemonicAssigner mnemonics) {
        this.nameField.attachTo(mnemonics);
        if (this.baseCombo != null) {
            this.baseCombo.attachTo(mnemonics);
        }

    }

    /**
     * Places the name field on the first row and the result label at column 2 of the next row. The
     * base chooser, when present, goes on the row after that.
     */
    protected void layoutControls(GridBuilder layout) {
        layout.startGroup();
        layout.setMargins();
        layout.startRow();
        layout.addField(this.nameField, layout.currentRowIndex(), 0);
        layout.endRow();
        layout.addLabel(this.resultLabel, layout.currentRowIndex(), 2);
        if (this.baseCombo != null) {
            layout.endRow();
            layout.addField(this.baseCombo.getModel(), layout.currentRowIndex(), 0);
        }

    }

    /**
     * Picks the first that applies: the name held in nameSource, then initialName with the caret
     * placed after it, then fallbackName.
     */
    private void restoreName() {
        String currentName = (String)this.nameSource.getValue();
        if (currentName != null) {
            this.nameField.setText(currentName);
        } else if (this.initialName.length() > 0) {
            this.nameField.setText(this.initialName);
            this.nameField.setSelection(this.initialName.length(), this.initialName.length());
        } else {
            this.nameField.setText(this.fallbackName);
        }

    }

}
