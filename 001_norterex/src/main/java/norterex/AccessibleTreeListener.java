/*
 * Supplies screen-reader text for a node tree's SWT control by answering accessibility name, role
 * and value queries. getChildAtPoint finds the item under the pointer, stores its description in
 * cachedText and reports the tree itself as the hit, so the next getValue call hands that text out
 * once and clears it. getName returns the fixed name for the tree only while nothing is cached.
 * For an item, it answers only on Windows, when the item is the single selection and its native
 * handle, read by reflection, equals the requested child id. Subclasses turn node values into text
 * through describeValue, and install must be called before the control consults this object.
 */
package norterex;

import java.lang.reflect.Field;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AccessibleTreeListener implements AccessibleControlListener, AccessibleListener {
    private final String name;
    private final AbstractNodeTree tree;
    private final Tree treeControl;
    /**
     * Reflective access to TreeItem's native handle: null when not on Windows, and reset to null
     * after the first IllegalAccessException so item names stop being reported.
     */
    @Nullable
    private Field itemHandleField;
    /**
     * Description of the item last found under the pointer, written by getChildAtPoint and
     * consumed by getValue; while set it also keeps getName from supplying the tree's name.
     */
    @Nullable
    private String cachedText;

    /**
     * Called only with a non-null value taken from the item's ValueNode; the returned string
     * becomes the accessible name or value.
     */
    protected abstract String describeValue(Object value);

    protected AccessibleTreeListener(@NotNull String name, @NotNull AbstractNodeTree nodeTree) {
        super();
        this.name = name;
        this.tree = nodeTree;
        this.treeControl = nodeTree.getTree();
        // the native item handle is used to match the accessibility child id
        Field handleField = null;
        if (Platform2.isWindows()) {
            try {
                handleField = TreeItem.class.getDeclaredField("handle");
            } catch (NoSuchFieldException nsfe) {
                // A missing field becomes an unchecked exception at construction, so on Windows no
                // listener can be built without it.
                throw new RuntimeException(nsfe);
            }
        }

        this.itemHandleField = handleField;
    }

    @Override
    public final void getName(AccessibleEvent event) {
        // -1 = ACC.CHILDID_SELF
        if (event.childID == -1) {
            // While a description is cached the result is left as it arrived, so the tree name
            // does not replace the hovered item's text.
            if (this.cachedText == null) {
                event.result = this.name;
            }
        } else {
            TreeItem[] selection = this.treeControl.getSelection();
            if (selection.length == 1) {
                TreeItem item = selection[0];
                if (this.itemHandleField != null) {
                    try {
                        // The handle is read as a long and truncated to int before the comparison,
                        // so only its low 32 bits take part.
                        if ((int) this.itemHandleField.getLong(item) == event.childID) {
                            // The cast expects every node mapped to an item to be a ValueNode; a
                            // null node or a null value leaves the result unset.
                            ValueNode node = (ValueNode) this.tree.getNodeOf(item);
                            Object value = node != null ? node.getValue() : null;
                            if (value != null) {
                                event.result = this.describeValue(value);
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // Dropping the field turns off the item branch for the rest of this
                        // listener's life instead of failing on every query.
                        this.itemHandleField = null;
                    }
                }
            }
        }

    }

    @Override
    public final void getHelp(AccessibleEvent event) {
    }

    @Override
    public final void getKeyboardShortcut(AccessibleEvent event) {
    }

    @Override
    public final void getDescription(AccessibleEvent event) {
    }

    @Override
    public final void getChildAtPoint(AccessibleControlEvent event) {
        Point point = this.treeControl.toControl(event.x, event.y);
        // Cleared first so that a miss, or an item without a value, does not leave an earlier
        // item's text behind.
        this.cachedText = null;
        TreeItem item = this.treeControl.getItem(point);
        // A hit reports the tree itself rather than a per-item id, so the follow-up value query
        // lands in getValue with the cached text.
        if (item != null) {
            ValueNode node = (ValueNode) this.tree.getNodeOf(item);
            Object value = node != null ? node.getValue() : null;
            if (value != null) {
                this.cachedText = this.describeValue(value);
            }

            // -1 = ACC.CHILDID_SELF, -2 = ACC.CHILDID_NONE
            event.childID = -1;
        } else {
            event.childID = -2;
        }

    }

    @Override
    public final void getLocation(AccessibleControlEvent event) {
    }

    @Override
    public final void getChild(AccessibleControlEvent event) {
    }

    @Override
    public final void getChildCount(AccessibleControlEvent event) {
    }

    @Override
    public final void getDefaultAction(AccessibleControlEvent event) {
    }

    @Override
    public final void getFocus(AccessibleControlEvent event) {
    }

    @Override
    public final void getRole(AccessibleControlEvent event) {
        // 35 = ACC.ROLE_TREE, 36 = ACC.ROLE_TREEITEM
        if (event.childID == -1) {
            event.detail = 35;
        } else {
            // Any child id other than the self id, including CHILDID_NONE, is reported as a tree
            // item.
            event.detail = 36;
        }

    }

    @Override
    public final void getSelection(AccessibleControlEvent event) {
    }

    @Override
    public final void getState(AccessibleControlEvent event) {
    }

    @Override
    public final void getValue(AccessibleControlEvent event) {
        // Hands the description out once; a second value query returns nothing until the pointer
        // is hit-tested again.
        if (this.cachedText != null) {
            event.result = this.cachedText;
            this.cachedText = null;
        }

    }

    @Override
    public final void getChildren(AccessibleControlEvent event) {
    }

    public final void install() {
        // Until this runs, the control never consults this object for names, roles or values.
        Accessible accessible = this.treeControl.getAccessible();
        accessible.addAccessibleListener(this);
        accessible.addAccessibleControlListener(this);
    }
}
