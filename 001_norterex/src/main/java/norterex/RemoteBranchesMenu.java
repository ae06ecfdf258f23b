/*
 * Toolbar dropdown whose items are the nodes from the current context's status counts, each
 * opening its node, plus a badge counting modified nodes. Model change events recompute enablement
 * and the count. fillMenu rebuilds the items from the model state each time the menu is filled.
 * Pressing the action itself runs the runnable last set through runWhenIdle.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteBranchesMenu extends Action implements ToolbarElement, ContextListener, RunnableHost {
    final ItemOpener owner;
    private final RevisionViewModel viewModel;
    /**
     * Count of modified nodes; zero hides both the badge and the tooltip.
     */
    private int modifiedCount;
    /**
     * Starts as a no-op until runWhenIdle replaces it.
     */
    private Runnable changeListener = NoOpRunnable.NO_OP;

    public RemoteBranchesMenu(@NotNull ItemOpener owner, @NotNull RevisionViewModel repoContextModel) {
        this.owner = owner;
        this.viewModel = repoContextModel;
        repoContextModel.addListener(this);
    }

    @Override
    public void contextChanged() {
        // Must be called on the SWT thread; the action is enabled only while nodes exist.
        DisplayManager.checkSwtThread();
        RepoContext repositoryContext = this.viewModel.getSelectionState().state;
        setEnabled(!getBranchList(repositoryContext).isEmpty());
        setModifiedCount(countModifiedItems(repositoryContext));
    }

    @Override
    public void runWhenIdle(Runnable runnable) {
        changeListener = runnable;
    }

    @Override
    protected void execute() {
        changeListener.run();
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder menu) {
        RepoContext repositoryContext = this.viewModel.getState();
        if (repositoryContext == null) {
            return;
        }
        List list = CollectionUtils.sortedCopy(getBranchList(repositoryContext), Comparator.comparing(RefEntry::getDisplayName));
        // This second sort by path name sets the order; the earlier sort by display name only
        // survives among equal path names, and only if this sort is stable.
        list.sort(Comparators.of((Function<RevisionNode, String>) entry -> entry.getPath().getName()));
        for (RevisionNode node : (List<RevisionNode>) list) {
            String name = node.getPath().getName();
            NodeState counts = node.getState();
            // A modified node named lib is listed as '* lib'.
            if (counts != null && counts.isModified()) {
                name = "* " + name;
            }
            BranchMenuItem branchMenuItem = new BranchMenuItem(this, name, node);
            // Nodes without state are listed but disabled.
            branchMenuItem.setEnabled(counts != null);
            menu.add(branchMenuItem);
        }
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void draw(int x, int y, int width, int height, int cellHeight, int rowHeight, org.eclipse.swt.graphics.GC gc, Display display) {
        if (modifiedCount != 0) {
            PushableCountItem.paintCountLabel(String.valueOf(modifiedCount), x, y, width, height, rowHeight, gc);
        }
    }

    @Override
    public @Nullable String getTooltipText() {
        // Count 1 gives '1 submodule modified', and count 3 gives '3 submodules modified'.
        if (modifiedCount == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(modifiedCount);
        stringBuilder.append(" submodule");
        if (modifiedCount > 1) {
            stringBuilder.append("s");
        }
        stringBuilder.append(" modified");
        return stringBuilder.toString();
    }

    private void setModifiedCount(int count) {
        // An unchanged count fires nothing, so repeated events that leave the count the same stay
        // silent.
        if (count == modifiedCount) {
            return;
        }
        modifiedCount = count;
        fireChanged();
    }

    /**
     * A null context counts as zero; the modified test matches the star prefix used in fillMenu.
     */
    private static int countModifiedItems(@Nullable RepoContext context) {
        int modified = 0;
        if (context != null) {
            for (RevisionNode branch : (Set<RevisionNode>) getBranchList(context)) {
                NodeState counts = branch.getState();
                if (counts != null && counts.isModified()) {
                    modified++;
                }
            }
        }
        return modified;
    }

    /**
     * A missing context or missing status counts yields an empty set instead of null.
     */
    private static Set getBranchList(@Nullable RepoContext context) {
        if (context == null) {
            return Set.of();
        }
        RefSelector statusCounts = context.getStatusCounts();
        if (statusCounts == null) {
            return Set.of();
        }
        return statusCounts.getNodes();
    }
}
