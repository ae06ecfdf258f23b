/*
 * Supplies the local part of a selection panel's menu. When a repository is selected, it queues
 * the owner's hosting-item operation with the given items and menu. Only if a debug system
 * property is true does it then append an action that toggles hosting integration.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchesMenuBuilder extends AbstractSelectionPanel
{
    final LogWindowSelection selection;
    final ViewController owner;


    BranchesMenuBuilder(final ViewController owner, final boolean detailed, final LogWindowSelection state,
                        final ToolRegistry tools, final ActionContext3 context, final ContentMerger navigator,
                        final LogWindowSelection selection)
    {
        super(detailed, state, tools, context, navigator);
        this.owner = owner;
        this.selection = selection;
    }


    @Override
    protected void addLocalItems(@Nullable final List items, @NotNull final TreeNavigator menu)
    {
        final RepositoryInfo repository = this.selection.getRepositoryOrNull();
        // If the repository, the items or the owner's hosting items are missing, the menu is left
        // untouched, and the debug toggle is not added either.
        if (repository == null || items == null || this.owner.hostingItems == null)
            return;

        this.owner.hostingItems.queueOperation(SourceSelection.fromProvider(repository), items, menu, this.owner.actionRegistry);

        menu.clearSelection();
        if (SystemProperties.getBoolean("debug.showToggleHostingProviderIntegrationInBranchesView", false))
        {
            menu.select(new ToggleHostingAction(this, "Toggle Hosting Provider Integration"));
        }
    }
}
