/*
 * Builds the settings page that lists the conflict-solver rules from a ConflictSolverRegistry in a
 * three-column table, with add and edit buttons beside it. createControl must run before
 * initialize, getList or saveSolvers, because the table binding and the solver editor are only
 * assigned in buildPanel. The list panel calls back through createItem and modifyItem, which open
 * FileMergeToolEditor dialogs. saveSolvers hands the table's current list back to the registry.
 */
package norterex;

import java.util.Collections;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class ConflictSolverPage implements PageContent, ListModel {
    private final ConflictSolverRegistry owner;
    private final boolean readOnly;
    private final ShellScope context;
    private final int pageId;
    /**
     * Assigned in buildPanel and null until createControl has run.
     */
    private ViewerInputBinding tree;
    private ListEditorPanel solverEditor;

    public ConflictSolverPage(ConflictSolverRegistry owner, int pageId, boolean readOnly, ShellScope context) {
        this.owner = owner;
        this.pageId = pageId;
        this.readOnly = readOnly;
        this.context = context;
    }

    @Override
    public String getPageName() {
        return ConflictSolverStrings.getConflictSolversLabel();
    }

    @Override
    public ObservableList getList() {
        return tree.getInput();
    }

    /**
     * Opens the add dialog seeded with rule; the consumer is passed on to the editor's load call
     * unchanged.
     */
    public void addSolver(DiffToolRule rule, Consumer consumer) {
        var editor = new FileMergeToolEditor("scConflictSolverAdd", "Add conflict solver", UiStrings.addLabel(), readOnly, context);
        editor.load(rule, consumer);
    }

    public void editSolver(DiffToolRule rule, Runnable runnable) {
        var editor = new FileMergeToolEditor("scConflictSolverEdit", "Edit conflict solver", UiStrings.editLabel(), readOnly, context);
        editor.setCurrentAndRun(rule, runnable);
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        var panel = WidgetFactory.createPanel(parent);
        var builder = new GridBuilder(panel);
        buildPanel(panel, builder);
        // installed after the button grid, which installs its own layout on the panel when it is built
        builder.install();
        return panel;
    }

    @Override
    public void initialize(@NotNull MnemonicAssigner assigner) {
        // Mnemonics go to the list panel's buttons, so solverEditor must already be built by
        // createControl.
        solverEditor.forEachButton(assigner);
    }

    protected void buildPanel(Composite composite, GridBuilder grid) {
        var table = createTable(composite);
        table.setPreferredSize(new Point(180, 120));
        var tableControl = table.getControl();
        tree = new ViewerInputBinding(table);
        var list = owner.getSolvers();
        // The table works on this ObservableList, and saveSolvers is the path by which it goes
        // back to the registry.
        tree.setInput(new ObservableList(list));
        table.packColumns();
        solverEditor = new ListEditorPanel(tree, this);
        solverEditor.initFooter();
        // The empty list means no extra buttons are added beyond the panel's own.
        var buttonGrid = solverEditor.build(Collections.emptyList(), composite);
        // Three columns: the table fills, then a gap, then the button grid at its preferred width.
        // The help label below spans all three.
        grid.addFillColumn();
        grid.addGapColumn();
        grid.addPreferredColumn();
        var label = ControlFactory.createLabel(
                "When invoking the Conflict Solver feature, this list is searched from top to bottom to find a matching entry. If none is found, the built-in Conflict Solver is used for text files.",
                DisplayManager.getDispatcher().getLabelStyle(), pageId, composite);
        grid.addSpanning(label, grid.addRow(), 0, 1, 3);
        grid.addGapRow();
        // The table takes the growing row, and currentRow reuses that same row so the button grid
        // sits in column 2 beside it.
        grid.add(tableControl, grid.addGrowingRow(), 0);
        grid.add(buttonGrid, grid.currentRow(), 2);
    }

    public void saveSolvers() {
        owner.setSolvers(tree.getInput());
    }

    private ControlState createTable(Composite parent) {
        var table = new ControlState(false, parent);
        // The column order is file pattern, command, then arguments. The list is searched in row
        // order, as the help label says.
        table.addColumn(new ConflictSolverNameColumn(this, FileCompareStrings.filePatternLabel()));
        table.addColumn(new ConflictSolverRenderer(this, ExternalToolMessages.commandCaption(), parent));
        table.addColumn(new ConflictSolverPathColumn(this, ExternalToolMessages.argumentsCaption()));
        return table;
    }

    @Override
    public void modifyItem(Object rule, Runnable runnable) {
        // Both callbacks cast, so every list item must be a DiffToolRule.
        editSolver((DiffToolRule) rule, runnable);
    }

    @Override
    public void createItem(Object rule, Consumer consumer) {
        addSolver((DiffToolRule) rule, consumer);
    }
}
