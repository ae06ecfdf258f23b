/*
 * Hooks into the macOS application menu, which SWT exposes as the display's system menu. install
 * finds the About, Preferences and Quit items by their SWT IDs and puts the app name into the
 * About and Quit labels. One listener routes their selections to the abstract onAbout and
 * onPreferences hooks, or to the frame manager's quit. Subclasses can add items through
 * onMenuCreated, which receives the position just after Preferences.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

public abstract class MacApplicationMenu {

    protected MacApplicationMenu() {
    }

    public final void install(@NotNull String appName, @NotNull FrameManager pf, @NotNull Display display) {
        final Menu parent = display.getSystemMenu();
        if (parent == null) {
            throw new BugException("no system menu supported");
        }

        // About
        final MenuItem about = findMenuItem(parent, -1);
        about.setText(Localization.translateRequired("About " + appName, ComponentKind.menuItem, parent.getParent()));

        // Preferences
        final MenuItem preferences = findMenuItem(parent, -2);

        onMenuCreated(parent, parent.indexOf(preferences) + 1);

        // Quit
        final MenuItem mi = findMenuItem(parent, -6);

        mi.setText("Quit " + appName);

        // install action handlers
        final Listener listener = e -> {

            if (e.widget == about) {
                onAbout();

            } else if (e.widget == preferences) {
                onPreferences();

            } else if (e.widget == mi) {

                // Vetoing the event stops the native quit, so shutdown runs only through pf.quit.
                e.doit = false;

                Log.getLogger("osx.applicationMenu").info("exit request");

                pf.quit();
            }
        };

        about.addListener(SWT.Selection, listener);
        preferences.addListener(SWT.Selection, listener);
        mi.addListener(SWT.Selection, listener);
    }

    protected abstract void onAbout();

    protected abstract void onPreferences();

    protected void onMenuCreated(Menu menu, int index) {
    }

    /**
     * Throws BugException instead of returning null, so install fails at once when an expected
     * item is absent.
     */
    private static MenuItem findMenuItem(Menu menu, int id) {

        for (MenuItem item : menu.getItems()) {

            if (item.getID() == id)
                return item;
        }

        throw new BugException("No menu item with ID " + id + " found.");
    }
}
