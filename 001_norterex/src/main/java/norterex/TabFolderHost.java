/*
 * Builds tabbed pages on a native SWT TabFolder whose tabs sit at the top of the parent. Each page
 * is a panel created inside the folder with a DPI-scaled margin layout. Adding a page attaches it
 * to a new TabItem whose text is the localized name. Named or attached pages come back wrapped in
 * a TabItemHandle for later retitling or removal.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

final class TabFolderHost extends ControlBuilder {
    final TabFolder folder;

    protected TabFolderHost(Composite parent) {
        this.folder = new TabFolder(parent, SWT.TOP);
    }

    @NotNull
    @Override
    public Control getControl() {
        return folder;
    }

    @Override
    @NotNull
    public Composite addPage(String name) {
        Composite page = createPage();

        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(Localization.translateRequired(name, ComponentKind.tab, this.folder));
        item.setControl(page);

        return page;
    }

    @Override
    public NavigationTab attachPage(Composite tabPage) {
        // The item gets no text here; the caller sets it later through the returned handle's
        // setTitle.
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setControl(tabPage);

        return wrapTab(tabPage, item);
    }

    @Override
    @NotNull
    public NavigationTab addNamedPage(@NotNull String name) {
        Composite page = createPage();

        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(Localization.translateRequired(name, ComponentKind.tab, this.folder));
        item.setControl(page);

        return wrapTab(page, item);
    }

    @Override
    @NotNull
    public Composite createPage() {
        final Composite page = WidgetFactory.createPanel(folder);
        // The margin is 6 times the DPI factor, e.g. 12 at factor 2.
        page.setLayout(new MarginLayout(6 * WidgetUtils.getDpiFactorOf(page)));

        return page;
    }

    @Override
    public int getSelectedIndex() {
        return this.folder.getSelectionIndex();
    }

    @Override
    public void addChangeListener(ChangeListener2 listener) {
        // Every selection change in the folder notifies the listener, with this builder as the
        // source.
        this.folder.addListener(SWT.Selection, e -> listener.notifyChanged(this));
    }

    @NotNull
    private NavigationTab wrapTab(Composite page, TabItem item) {
        return new TabItemHandle(this, item, page);
    }
}
