/*
 * Supplies a fixed accessible name for the control itself; requests about its children (any other
 * childID) leave event.result unchanged.
 */
package norterex;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class NameAccessibleAdapter extends AccessibleAdapter {
    final String name;

    NameAccessibleAdapter(String name) {
        this.name=name;
    }

    public void getName(AccessibleEvent event) {
        if (event.childID==ACC.CHILDID_SELF) {
            event.result=name;
        }
    }
}
