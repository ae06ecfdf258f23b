/*
 * Builds the settings page that lists the file compare rules in a table and lets the user add and
 * edit them through FileCompareRuleDialog. createContents must run first: it fills the table
 * binding from a copy of the current rules, and getList, applyFilter and saveTo all depend on the
 * fields it sets. ListEditorPanel calls back through the ListModel methods createItem and
 * modifyItem, which open the add or edit dialog. Edits stay in the bound ObservableList until
 * saveTo hands them to a FileComparators, which persists them.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class FileComparatorsPage implements ListModel {
    private final FileComparators comparators;
    private final ShellScope shellScope;
    private final int labelWidth;
    private final boolean includeBase;
    private final List extraTools;
    private ViewerInputBinding tableModel;
    private ListEditorPanel table;
    private ControlState toolbar;

    /**
     * extraTools and includeBase pass through unchanged to every dialog and control which
     * variables that dialog offers and accepts.
     */
    public FileComparatorsPage(@NotNull FileComparators comparators, @NotNull ShellScope shellScope, int labelWidth, boolean includeBase, List extraTools) {
        this.comparators = comparators;
        this.shellScope = shellScope;
        this.labelWidth = labelWidth;
        this.includeBase = includeBase;
        this.extraTools = extraTools;
    }

    @Override
    public ObservableList getList() {
        // Only valid after createContents has created the binding.
        return this.tableModel.getInput();
    }

    public void addTool(ExternalFileCompareRule tool, Consumer consumer) {
        // Each call builds a fresh dialog; the add dialog uses load and hands the finished rule to
        // the consumer.
        new FileCompareRuleDialog("scFileComparatorAdd", "Add external diff tool", UiStrings.addLabel(), this.extraTools, this.includeBase, this.shellScope).load(tool, consumer);
    }

    public void editTool(ExternalFileCompareRule tool, Runnable editFinishedCallback) {
        // The edit dialog is started with the existing rule and runs the callback when editing
        // finishes.
        new FileCompareRuleDialog("scFileComparatorEdit", "Edit external diff tool", UiStrings.editLabel(), this.extraTools, this.includeBase, this.shellScope).setCurrentAndRun(tool, editFinishedCallback);
    }

    public Control createContents(Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        this.toolbar = this.createToolbar(panel);
        this.toolbar.setPreferredSize(new Point(180, 120));
        Control toolbarControl = this.toolbar.getControl();
        // The binding wraps the column control, and the rules are then set as its input as an
        // observable copy.
        this.tableModel = new ViewerInputBinding(this.toolbar);
        List tools = this.comparators.getTools();
        this.tableModel.setInput(new ObservableList(tools));
        // Columns are packed after the input is set, so the rows are already present.
        this.toolbar.packColumns();
        this.table = new ListEditorPanel(this.tableModel, this);
        // Adds the Copy button, as the conflict solver and external tool pages do.
        this.table.initFooter();
        // The panel builds its own grid of controls, which is placed in the same row as the table.
        GridBuilder tableControl = this.table.build(Collections.emptyList(), panel);
        // The layout uses three columns: a filling one for the table, a narrow gap, and one for
        // the button grid.
        GridBuilder grid = GridBuilder.create(panel);
        grid.addFillColumn();
        grid.addNarrowGapColumn();
        grid.addColumn();
        // The search-order hint spans all three columns above the table, wrapped to labelWidth.
        grid.placeSpanning(ControlFactory.createLabel(FileCompareStrings.toolSearchHint(), DisplayManager.getDispatcher().getDefaultStyle(), this.labelWidth, panel), grid.addRow(), 0, 1, 3);
        grid.addSectionGapRow();
        // The table sits in a growing row so it takes the spare height; the button grid shares
        // that row in column 2.
        grid.place(toolbarControl, grid.addGrowingRow(), 0);
        grid.place(tableControl, grid.getLastRow(), 2);
        return panel;
    }

    public void applyFilter(MnemonicAssigner mnemonicAssigner) {
        this.table.forEachButton(mnemonicAssigner);
    }

    public void saveTo(FileComparators comparators) {
        // Writes the edited list back; setTools then also persists it.
        comparators.setTools(this.tableModel.getInput());
    }

    /**
     * The columns are, in order: file pattern, command, arguments.
     */
    private ControlState createToolbar(Composite parent) {
        ControlState toolbar = new ControlState(false, parent);
        toolbar.addColumn(new ToolNameColumn(this, FileCompareStrings.filePatternLabel()));
        toolbar.addColumn(new ToolCellRenderer(parent));
        toolbar.addColumn(new CompareToolArgumentsColumn(this, ExternalToolMessages.argumentsCaption()));
        return toolbar;
    }

    @Override
    public void modifyItem(Object o, Runnable runnable) {
        editTool((ExternalFileCompareRule) o, runnable);
    }

    @Override
    public void createItem(Object o, Consumer consumer) {
        addTool((ExternalFileCompareRule) o, consumer);
    }
}
