/*
 * Default action for the branch list: when the owner's branch selection holds a single stash it
 * runs the open-ref-in-browser action, and otherwise it runs the checkout action.
 */
package norterex;

import com.miratra.norterex.ActionIds;

class BranchListDefaultAction extends Action {
    final MenuActions actions;
    final RepoPanelController owner;

    BranchListDefaultAction(RepoPanelController owner, MenuActions actions) {
        this.owner = owner;
        this.actions = actions;
    }

    @Override
    protected void execute() {
        if (this.owner.getBranchSelection().getSingleStash() != null) {
            this.actions.findAction(ActionIds.stdProviderOpenRefInBrowser).run();
        } else {
            this.actions.findAction(ActionIds.checkout).run();
        }
    }
}
