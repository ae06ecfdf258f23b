/*
 * Adds one toggle action to a context menu, but only when at least one selected tree node is
 * checked by the SelectionState. ContentSink hands it to BranchBrowserMenuContributor as the extra
 * filler, which calls accept with its MenuBuilder.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

@SuppressWarnings({"Convert2Diamond"})
class BranchBrowserMenuFiller implements Consumer {
    final Action menuItem;
    final SelectionState checkState;
    final ContentSink owner;

    BranchBrowserMenuFiller(ContentSink browser, Action action, SelectionState state) {
        owner = browser;
        menuItem = action;
        checkState = state;
    }

    public void addMenuItemIfSelected(MenuBuilder builder) {
        if(hasSelectedBranch()){
            builder.add(menuItem);
        }
    }

    // Stops at the first checked node, and an empty selection gives false, so the action is then
    // left out.
    private boolean hasSelectedBranch(){
        for (BranchTreeNode node : (List<BranchTreeNode>)owner.tree.getSelectedNodes()) {
            if(checkState.isChecked(node)) return true;
        }
        return false;
    }

    @Override
    public void accept(Object item) {
        addMenuItemIfSelected((MenuBuilder)item);
    }
}
