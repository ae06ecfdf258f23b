/*
 * Dialog for picking roots. A branch tree browser fills the panel, and a checkbox below it edits
 * the tracked remote branches flag held by the AnchorTracker. The constructor builds the tree
 * browser over the base class's selection and registers window placement under a fixed key.
 * createMainControl creates the widgets, and onOpened selects the given root in the tree.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RootSelectorPanel extends ShownBranchesSwitch {
    private final RepoPaths root;
    private final AnchorTracker selection2;
    private final TagBranchBrowser rootTable;

    public RootSelectorPanel(@NotNull RepoPaths root, @NotNull AnchorTracker selection, @NotNull BranchRepoContext repoContext, @NotNull ViewDependencies dependencies, @NotNull GitFlowBranchSettings scheduler, @NotNull WindowPlacementProvider placementProvider, @NotNull ShellScope shellScope) {
        // The base class receives selection before the null checks, which can only come after the
        // super call.
        super(selection, new FilterDelegate(), shellScope);
        if (root == null) {
            failNull(0);
        }
        if (selection == null) {
            failNull(1);
        }
        if (repoContext == null) {
            failNull(2);
        }
        if (dependencies == null) {
            failNull(3);
        }
        if (scheduler == null) {
            failNull(4);
        }
        if (placementProvider == null) {
            failNull(5);
        }
        if (shellScope == null) {
            failNull(6);
        }

        this.root = root;
        selection2 = selection;
        // The tree works on the base class's getSelection(), while selection2 only drives the
        // checkbox.
        rootTable = TagBranchBrowser.create(repoContext, dependencies, getSelection(), new BranchTreeBuilder(true, true,
                BranchHistoryProvider.DEFAULT, scheduler), Registry.EMPTY, NetProvider.NONE);

        // The placement is stored under the "git.log.rootSelector" key through placementProvider.
        setPlacer("git.log.rootSelector", 400, 330, placementProvider);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        if (composite == null) {
            failNull(7);
        }
        final Composite panel = WidgetFactory.createPanel(composite);
        final Control control = rootTable.createControl(panel);
        // The tree gets a null handler and a fresh ActionRegistryImpl rather than a shared
        // registry.
        rootTable.setRoot((AbstractRefHandler) null, (ActionRegistry) new ActionRegistryImpl());

        final CheckBoxField checkBox = new CheckBoxField("Include tracked remote branches", panel);
        // The checkbox starts from selection2's enabled state, and the bound callback writes the
        // checked state back to it.
        checkBox.setChecked(selection2.isEnabled());
        checkBox.bind(lookup -> selection2.setEnabled(checkBox.isChecked()));
        checkBox.attachTo(MnemonicAssigner.createChild());

        // The tree fills the first row, and the checkbox wraps onto the next one.
        final LayoutBuilder layout = LayoutBuilder.create(panel);
        layout.addFilling(control);
        layout.newRow();
        layout.addWrapped(checkBox);
        // failNull(8) reports a null result as an IllegalStateException.
        if (panel == null) {
            failNull(8);
        }
        return panel;
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        // The root is selected after the base class's own opening steps.
        rootTable.setSelection(root, true);
    }

    private static void failNull(int index) {
        String message;
        switch (index) {
            case 8:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        Object[] args;
        switch (index) {
            case 8:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
                break;
        }

        switch (index) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 3:
                args[0] = "3";
                break;
            case 4:
                args[0] = "4";
                break;
            case 5:
                args[0] = "5";
                break;
            case 6:
                args[0] = "6";
                break;
            case 8:
                break;
            default:
                args[0] = "0";
                break;
        }

        String text = String.format(message, args);

        RuntimeException exception;
        switch (index) {
            case 8:
                exception = new IllegalStateException(text);
                break;
            default:
                exception = new IllegalArgumentException(text);
                break;
        }

        throw exception;
    }
}
