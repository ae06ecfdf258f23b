/*
 * Opens the find-command dialog. Each run builds a fresh ActionSearchPanel and FindActionDialog.
 * The search-text holder and the recent-action list are created once per contribution and handed
 * to every panel, so the last query and the recent order carry over between openings.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public final class FindActionContribution extends Action {
    public static final ActionEvent findActionKey;
    public static final String findCommandTitle;
    public static final ControlLayout shortcut;
    private final ObjectHolder store;
    private final List actions;
    private final ActionSource actionSource;
    private final WindowPlacementProvider dialogOwner;
    private final ShellScope parent;

    static {
        // Key, title and key stroke shared by this command; the title is passed through
        // UiStrings.ellipsize.
        findActionKey = ActionEvent.of("findAction");
        findCommandTitle = UiStrings.ellipsize("Find Command");
        shortcut = ControlLayout.of(ShortcutKeys.primaryModifier + 131072, 80);
    }

    public FindActionContribution(final ActionSource actionSource, final WindowPlacementProvider dialogOwner, final ShellScope parent) {
        this.store = new ObjectHolder();
        this.actions = new ArrayList();
        this.actionSource = actionSource;
        this.dialogOwner = dialogOwner;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        final ActionSearchPanel actionSearchPanel = new ActionSearchPanel(this.actionSource, this.actions, this.store);
        final FindActionDialog findActionDialog = new FindActionDialog("scFindAction", "Find Command", actionSearchPanel, this.parent);
        findActionDialog.setPlacer("findAction", 400, this.dialogOwner);
        findActionDialog.prepareAndShow();
    }
}
