/*
 * Application-menu hooks that open the about view, run the preferences task, and add extra entries
 * to the menu. onMenuCreated inserts its items starting at the given position, one after another.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import norterex.Action;
import norterex.ButtonFactory;
import norterex.ContactSupportAction;
import norterex.LicenseAction;
import norterex.MacApplicationMenu;
import norterex.ShellScope;
import norterex.WebsiteAction;

class RepositoryContextMenu extends MacApplicationMenu {

    final AppContext context;
    final ShellScope project;
    final Runnable task;

    RepositoryContextMenu(NorteRexLauncher owner, AppContext context, ShellScope project, Runnable task) {
        this.context = context;
        this.project = project;
        this.task = task;
    }

    @Override
    protected void onAbout() {
        // The about request goes to the confirm store, which shows itself for this project.
        context.getConfirmStore().show(project);
    }

    @Override
    protected void onPreferences() {
        // What preferences does is set entirely by the task passed to the constructor.
        task.run();
    }

    @Override
    protected void onMenuCreated(Menu menu, int index) {
        // Dynamic menu items.
        new MenuItem(menu, SWT.SEPARATOR, index++);

        // The post-increment places each item just after the one before. Starting at 3 gives
        // separator 3, website 4, license 5 and support 6.
        ButtonFactory.addItem(WebsiteAction.create(project), menu, index++);
        ButtonFactory.addItem(LicenseAction.create(context.getAppPaths(), project), menu, index++);

        Action commentsAction = ContactSupportAction.createContactSupportAction(context.getSupportHost(), context.getExecutor(), project);
        // The support action may be null and is then left out. Index is not increased here because
        // no item comes after it.
        if (commentsAction != null) {
            ButtonFactory.addItem(commentsAction, menu, index);
        }
    }

}
