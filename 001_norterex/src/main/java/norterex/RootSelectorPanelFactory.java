/*
 * Holds the seven arguments a RootSelectorPanel needs, rejecting any null in the constructor, and
 * builds a new panel from them on each getDialog call. Every panel it returns gets the same
 * AnchorTracker field, so they all edit one tracked remote branches setting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RootSelectorPanelFactory extends BranchFilterProvider {
    private final RepoPaths root;
    private final AnchorTracker selection;
    private final BranchRepoContext rootQuery;
    private final ViewDependencies rootSource;

    @NotNull
    private final GitFlowBranchSettings rootOptions;

    private final WindowPlacementProvider resourceProvider;
    private final ShellScope uiContext;

    public RootSelectorPanelFactory(@NotNull RepoPaths root, @NotNull AnchorTracker selection, @NotNull BranchRepoContext rootQuery,
                                    @NotNull ViewDependencies rootSource, @NotNull GitFlowBranchSettings rootOptions, @NotNull WindowPlacementProvider resourceProvider, @NotNull ShellScope uiContext) {
        // The null checks follow super() and run in parameter order. The first null throws before
        // any field is set.
        super();
        if (root == null) {
            failNull(0);
        }
        if (selection == null) {
            failNull(1);
        }
        if (rootQuery == null) {
            failNull(2);
        }
        if (rootSource == null) {
            failNull(3);
        }
        if (rootOptions == null) {
            failNull(4);
        }
        if (resourceProvider == null) {
            failNull(5);
        }
        if (uiContext == null) {
            failNull(6);
        }

        this.root = root;
        this.selection = selection;
        this.rootQuery = rootQuery;
        this.rootSource = rootSource;
        this.rootOptions = rootOptions;
        this.resourceProvider = resourceProvider;
        this.uiContext = uiContext;
    }

    @Override
    protected BaseDialog getDialog() {
        // A fresh dialog is built on each call; none is cached.
        return new RootSelectorPanel(root, selection, rootQuery, rootSource, rootOptions, resourceProvider, uiContext);
    }

    private static void failNull(int index) {
        Object[] args = new Object[1];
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
            default:
                args[0] = "0";
                break;
        }

        String text = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(text);
    }
}
