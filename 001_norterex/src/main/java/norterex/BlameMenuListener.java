package norterex;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Rebuilds the blame view's context menu each time it opens, from the contributor and the lines
 * selected at that moment; without selected lines the menu stays empty.
 */
final class BlameMenuListener extends MenuAdapter {
    private final BlameTextView view;
    private final Menu menu;
    private final ChangeItemMenuContributor contributor;

    BlameMenuListener(@NotNull BlameTextView view, @NotNull Menu menu, @NotNull ChangeItemMenuContributor contributor) {
        this.view = view;
        this.menu = menu;
        this.contributor = contributor;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : this.menu.getItems()) {
            item.dispose();
        }
        List<ItemRef> lines = this.view.getSelectedLines();
        if (lines == null || lines.isEmpty()) {
            return;
        }
        this.contributor.fillMenu(new MenuBuilder(false, this.menu), lines);
    }
}
