/*
 * Builds toggle, select-all and deselect-all actions from a SelectionActions and registers them
 * with the view once, at construction. fillMenu then adds those same three instances to each menu
 * it fills, in that order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selection list menu contributor. It adds the selection actions to a menu.
 */
public class ListMenuContributor implements MenuFiller {
    private final Action firstAction;
    private final Action secondAction;
    private final Action thirdAction;

    public ListMenuContributor(ControlState view, SelectionActions behavior) {
        firstAction = behavior.createToggleAction();
        secondAction = behavior.createSelectAllAction();
        thirdAction = behavior.createDeselectAllAction();
        view.addAction(firstAction);
        view.addAction(secondAction);
        view.addAction(thirdAction);
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder menu) {
        menu.add(firstAction);
        menu.add(secondAction);
        menu.add(thirdAction);
    }
}
