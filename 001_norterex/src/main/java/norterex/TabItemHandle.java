/*
 * Handle to one tab of a TabFolderHost, pairing its TabItem with its content page. Titles go
 * through the same tab localization as the host, using the host's folder. dispose() calls dispose
 * only on the TabItem; the page composite is not disposed here.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

class TabItemHandle implements NavigationTab {
    final TabItem item;
    final Composite page;

    final TabFolderHost owner;

    TabItemHandle(TabFolderHost owner, TabItem item, Composite page) {
        this.owner = owner;
        this.item = item;
        this.page = page;
    }

    @Override
    public void setTitle(@NotNull String value) {
        this.item.setText(
                Localization.translateRequired(
                        value, ComponentKind.tab, this.owner.folder)
        );
    }

    @Override
    public Composite getPage() {
        return this.page;
    }

    @Override
    public void dispose() {
        this.item.dispose();
    }
}
