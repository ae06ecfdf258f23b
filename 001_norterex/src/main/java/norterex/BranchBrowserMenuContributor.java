/*
 * Fills the tree's context menu in two stages over one MenuBuilder. First, the reference handler,
 * if present, receives the items of the selected nodes and adds its entries through a
 * TreeNavigator. Then the extra filler adds its entries after a separator request. onClose lets
 * the handler reset once the menu closes.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the context menu.
 */
@SuppressWarnings({"Convert2Diamond"})
class BranchBrowserMenuContributor implements PopupMenuFiller {
    final AbstractRefHandler contributor;
    final ActionRegistry context;
    final ContentSink owner;
    final Consumer extraItems;

    BranchBrowserMenuContributor(ContentSink browser, AbstractRefHandler refHandler, ActionRegistry placement, Consumer extraFiller) {
        owner = browser;
        contributor = refHandler;
        context = placement;
        extraItems = extraFiller;
    }

    @Override
    public void fillMenu(@NotNull Menu swtMenu, Point location) {
        MenuBuilder builder = new MenuBuilder(false, swtMenu);

        if (contributor != null) {
            List refItems = new ArrayList();
            // The handler gets node items, not nodes, in the order the tree reports the selection.
            for (BranchTreeNode node : (List<BranchTreeNode>)owner.tree.getSelectedNodes()) {
                refItems.add(node.getItem());
            }
            final TreeNavigator navigator = new TreeNavigator(builder, context);
            contributor.process(refItems,navigator);
        }

        // Only requests a separator, so the extra filler's entries are set apart from whatever
        // came before.
        builder.markSeparatorNeeded();

        if (extraItems != null) extraItems.accept(builder);

        // The menu is only fetched from the builder when at least one entry was added.
        if (!builder.isEmpty()) {
            builder.getMenu();
        }
    }

    @Override
    public void onClose() {
        if (contributor != null) contributor.reset();
    }

}
