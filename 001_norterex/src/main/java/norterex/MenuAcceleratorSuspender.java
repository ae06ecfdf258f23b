/*
 * Keeps a map from each MenuItem to the accelerator it had. The map is filled while the whole menu
 * tree is stripped on focus-in and replayed onto the items on focus-out.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

// Removes the menu's accelerators on focus-in and restores them on focus-out.
class MenuAcceleratorSuspender implements Listener {

    private final Map savedAccelerators;
    final Menu menu;

    MenuAcceleratorSuspender(InputPanel outerType, Menu menu) {
        this.menu = menu;
        savedAccelerators = new HashMap();
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.FocusIn) {
            // Clearing first means the map holds only what this strip removes.
            savedAccelerators.clear();
            stripAccelerators(menu.getItems());
        } else if (event.type == SWT.FocusOut) {
            restoreAccelerators();
            savedAccelerators.clear();
        }
    }

    private void stripAccelerators(MenuItem[] items) {
        for (MenuItem item : items) {
            int accelerator = item.getAccelerator();

            // Only items with a non-zero accelerator are recorded, so a restore touches just those
            // items.
            if (accelerator != 0) {
                savedAccelerators.put(item, accelerator);
                item.setAccelerator(0);
            }

            Menu submenu = item.getMenu();

            // Submenus are walked recursively, which covers cascades at any depth.
            if (submenu != null) {
                stripAccelerators(submenu.getItems());
            }
        }
    }

    private void restoreAccelerators() {
        for (Map.Entry entry : (Set<Map.Entry>) savedAccelerators.entrySet()) {
            MenuItem item = (MenuItem) entry.getKey();

            // Items disposed while focus was held are skipped, since SWT rejects calls on disposed
            // widgets.
            if (item.isDisposed()) {
                continue;
            }

            item.setAccelerator((Integer) entry.getValue());
        }
    }

}
