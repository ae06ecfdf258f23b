/*
 * Preference page that lists external tools in a four-column table and offers actions to re-add
 * defaults, export and import them. createControl builds the table, binds it to an ObservableList
 * through ViewerInputBinding, attaches a ListEditorPanel given this page as its list model, and
 * lays everything out on a grid. The ListModel callbacks createItem and modifyItem open
 * ExternalToolDialog through addTool and editTool. saveSettings writes the list back to the
 * ToolRegistry. createControl must run before initialize, getList or saveSettings, because
 * toolModel and editor are only assigned there.
 */
package norterex;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ExternalToolsPreferences implements PageContent, ListModel {

    static final Logger2 log = Log.getLogger("preferences.externalTools");

    final ToolRegistry context;
    /**
     * Passed unchanged to the description label's factory call.
     */
    private final int mode;
    final AppPaths externalTools;
    ControlState toolTable;
    private ViewerInputBinding toolModel;
    private ListEditorPanel editor;
    final ShellScope owner;

    public ExternalToolsPreferences(final ToolRegistry context, @NotNull final AppPaths externalTools,
                                    final int mode, @NotNull final ShellScope owner) {
        this.context = context;
        this.externalTools = externalTools;
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public String getPageName() {
        return ToolStrings.getToolsMenuTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent) {

        final Composite panel = WidgetFactory.createPanel(parent);

        toolTable = new ControlState(false, panel);
        toolTable.addColumn(new ExternalToolNameColumn(this, ToolStrings.getNameTitle()));
        toolTable.addColumn(new ToolAppliesToColumn(this, ToolStrings.getAppliesToTitle(), panel));
        toolTable.addColumn(new ToolCommandColumn(this, ToolStrings.getDefaultShortcut()));
        toolTable.addColumn(new ToolAcceleratorColumn(this, ToolStrings.getAcceleratorTitle()));
        toolTable.setPreferredSize(new Point(180, 120));

        final Control table = toolTable.getControl();

        toolModel = new ViewerInputBinding(toolTable);
        final ObservableList model =
                new ObservableList(context.getDefaultFileName());
        toolModel.setInput(model);
        toolTable.redraw();

        // Needs toolModel set, and createSettingsItem reads editor.getLayoutFactory(), so the editor must
        // exist before the actions are created.
        editor = new ListEditorPanel(toolModel, this);
        editor.initFooter();

        final Action reAddDefaults = createReAddDefaults();
        final Action exportMenuItem = createSettingsItem();
        final Action importMenuItem = createImportItem();

        final GridBuilder editClusterBuilder =
                editor.build(Arrays.asList(null, reAddDefaults, exportMenuItem, importMenuItem), panel);
        // The grid has three columns (fill, narrow gap, plain) and three rows (plain, section gap,
        // fill); the add calls below place the description, the table and the button cluster in
        // it.
        final GridBuilder layoutManager = GridBuilder.forComposite(panel);
        layoutManager.addFillColumn();
        layoutManager.addNarrowGapColumn();
        layoutManager.addColumn();
        layoutManager.addRow();
        layoutManager.addSectionGapRow();
        layoutManager.addFillRow();

        final Control description = ControlFactory.createLabel(ToolStrings.getDescription(),
                                                              DisplayManager.getDispatcher().getFont(), mode, panel);
        layoutManager.add(description, 0, 0, 1, 3);
        layoutManager.add(table, 2, 0);
        layoutManager.add(editClusterBuilder, 2, 2);

        return panel;
    }

    @Override
    public void initialize(@NotNull final MnemonicAssigner mnemonicAssigner) {
        // Depends on editor, so createControl must have run; hands each editor button to the
        // assigner.
        editor.forEachButton(mnemonicAssigner);
    }

    @Override
    public ObservableList getList() {
        // Only valid after createControl has set toolModel.
        return toolModel.getInput();
    }

    /**
     * Opens the add dialog and loads the given tool into it along with the consumer.
     */
    public void addTool(final ExternalTool tool, final Consumer consumer) {
        new ExternalToolDialog("sgToolAdd", "Add external tool", UiStrings.addLabel(), context.getToolScope(), owner)
                .load(tool, consumer);
    }

    public void editTool(final ExternalTool tool, final Runnable runnable) {
        new ExternalToolDialog("sgToolEdit", "Edit external tool", UiStrings.editLabel(), context.getToolScope(), owner)
                .setCurrentAndRun(tool, runnable);
    }

    public void saveSettings() {
        // Pushes the whole current list, not just the edited entries, to the registry.
        context.updateTools(getList());
    }

    @NotNull
    private Action createReAddDefaults() {
        return new RefreshToolsAction(this, "Re-Add Defaults");
    }

    @NotNull
    private Action createSettingsItem() {
        return new ExportToolsAction(this, editor.getLayoutFactory());
    }

    @NotNull
    private Action createImportItem() {
        return new ImportToolsAction(this, UiStrings.ellipsize("Import"));
    }

    /**
     * Builds the text describing what a tool applies to. For file tools it gives the pattern, or
     * the translated All for "*", followed by the target kind; for example, pattern *.java with
     * target FILE gives "*.java" plus the translated "files". Commit tools give Refs, Commits or
     * Refs/Commits depending on getRefsNotShas, where null means both. Any other tool gives an
     * empty string.
     */
    static String describeTarget(final ExternalTool tool, final Composite composite) {

        final String filePattern = tool.getFilePattern();
        final ToolTarget target = tool.getTarget();
        final Boolean onRefs = tool.getRefsNotShas();
        if (tool.hasFileVariables()) {
            final StringBuilder targetBuilder = new StringBuilder();
            if ("*".equals(filePattern)) {
                targetBuilder.append(Localization.translateRequired("All", ComponentKind.label, composite));
            } else {
                targetBuilder.append(filePattern);
            }
            if (target != ToolTarget.BOTH) {
                targetBuilder.append(' ');
                targetBuilder.append(Localization.translateRequired(target == ToolTarget.FILE ? "files" : "directories",
                        ComponentKind.label, composite));
            } else {
                targetBuilder.append(" ");
                targetBuilder.append(Localization.translateRequired("files/directories", ComponentKind.label, composite));
            }
            return targetBuilder.toString();
        } else if (tool.isValidCommit(true, true)) {
            if (onRefs == null) {
                return Localization.translateRequired("Refs/Commits", ComponentKind.label, composite);
            } else if (onRefs) {
                return Localization.translateRequired("Refs", ComponentKind.label, composite);
            } else {
                return Localization.translateRequired("Commits", ComponentKind.label, composite);
            }
        } else {
            return "";
        }
    }

    @Override
    public void modifyItem(final Object o, final Runnable runnable) {
        // The item must be an ExternalTool; any other type fails the cast.
        editTool((ExternalTool) o, runnable);
    }

    @Override
    public void createItem(final Object o, final Consumer consumer) {
        addTool((ExternalTool) o, consumer);
    }
}
