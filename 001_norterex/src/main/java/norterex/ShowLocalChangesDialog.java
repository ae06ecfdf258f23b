/*
 * A dialog offering three comparisons as radio buttons in one group, laid out one per row. When
 * hasChildShells runs, the checked button is mapped to a DiffMode, and getSelection returns that
 * value afterwards. Before then, getSelection returns null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user decide which state of the repository to compare with
 */
final class ShowLocalChangesDialog extends StandardDialog {

    private RadioField radioWorkingTree;

    private RadioField radioIndex;

    private RadioField radioBoth;

    private DiffMode selection;

    public ShowLocalChangesDialog(String id, @NotNull ShellScope shell) {
        super(268437600, "sgShowLocalChanges", ChangeLabels.modifiedInBothMessage(id), ChangeLabels.selectStatesDescription(), shell);

        setInfo(ChangeLabels.showChangesLabel());
        getLogger().setText(ChangeLabels.compareLabel());
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {

        final Composite composite = WidgetFactory.createPanel(parent);
        final ButtonGroup buttonGroup = new ButtonGroup();
        radioWorkingTree = new RadioField(ChangeLabels.headVsIndexLabel(), buttonGroup, composite);
        radioIndex = new RadioField(ChangeLabels.headVsWorkingTreeLabel(), buttonGroup, composite);
        radioBoth = new RadioField(ChangeLabels.indexVsWorkingTreeLabel(), buttonGroup, composite);
        // Of the three buttons, only radioBoth, the one mapped to index versus working tree, gets
        // notifyGroup.
        radioBoth.notifyGroup();

        radioWorkingTree.addTo(uiTracker);
        radioIndex.addTo(uiTracker);
        radioBoth.addTo(uiTracker);

        LayoutBuilder layout = LayoutBuilder.create(composite);
        layout.addItem(radioWorkingTree);
        layout.newRow();
        layout.addItem(radioIndex);
        layout.newRow();
        layout.addItem(radioBoth);

        return composite;
    }

    @Override
    protected void hasChildShells() {

        // Each button maps to the DiffMode of its label: radioWorkingTree to HEAD_VS_INDEX,
        // radioIndex to HEAD_VS_WORKING_TREE and radioBoth to INDEX_VS_WORKING_TREE. If none is
        // checked, BugException is thrown and super is never called.
        if (radioBoth.isChecked())
            selection = DiffMode.INDEX_VS_WORKING_TREE;
        else if (radioIndex.isChecked())
            selection = DiffMode.HEAD_VS_WORKING_TREE;
        else if (radioWorkingTree.isChecked())
            selection = DiffMode.HEAD_VS_INDEX;
        else
            throw new BugException();
        // selection is already set when super.hasChildShells runs.
        super.hasChildShells();
    }

    @NotNull
    public DiffMode getSelection() {

        return selection;
    }
}
