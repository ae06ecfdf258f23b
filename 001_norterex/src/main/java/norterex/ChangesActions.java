/*
 * Defines six apply-change action ids and two static routines. One registers their captions,
 * category and keyboard shortcuts in a NameMapping. The other adds them as items to a context-menu
 * model.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

public class ChangesActions {
    public static final ActionEvent APPLY_INNERLINE_LEFT = ActionEvent.of("changesView.applyInnerlineLeft");
    public static final ActionEvent APPLY_INNERLINE_RIGHT = ActionEvent.of("changesView.applyInnerlineRight");
    public static final ActionEvent APPLY_LINE_LEFT = ActionEvent.of("changesView.applyLineLeft");
    public static final ActionEvent APPLY_LINE_RIGHT = ActionEvent.of("changesView.applyLineRight");
    public static final ActionEvent APPLY_SELECTION_LEFT = ActionEvent.of("changesView.applySelectionLeft");
    public static final ActionEvent APPLY_SELECTION_RIGHT = ActionEvent.of("changesView.applySelectionRight");

    /**
     * key becomes the category of every action and may be null.
     */
    public static void registerApplyActions(@Nullable String key, NameMapping mapping) {
        // Each innerline action gets two alternative shortcuts: Alt+Shift+arrow, and the primary
        // modifier plus Ctrl+Shift+arrow. The arrow direction matches the target side.
        mapping.add(APPLY_INNERLINE_LEFT, "Apply Innerline Change to Left").setCategory(key).setAccelerator(
            SWT.ALT | SWT.SHIFT, SWT.ARROW_LEFT, ShortcutKeys.primaryModifier | SWT.CTRL | SWT.SHIFT, SWT.ARROW_LEFT);
        mapping.add(APPLY_INNERLINE_RIGHT, "Apply Innerline Change to Right").setCategory(key).setAccelerator(
            SWT.ALT | SWT.SHIFT, SWT.ARROW_RIGHT, ShortcutKeys.primaryModifier | SWT.CTRL | SWT.SHIFT, SWT.ARROW_RIGHT);
        // Whole-line actions take a single Alt+Ctrl+arrow shortcut.
        mapping.add(APPLY_LINE_LEFT, "Apply Line to Left").setCategory(key).setAccelerator(SWT.ALT | SWT.CTRL, SWT.ARROW_LEFT);
        mapping.add(APPLY_LINE_RIGHT, "Apply Line to Right").setCategory(key).setAccelerator(SWT.ALT | SWT.CTRL, SWT.ARROW_RIGHT);
        // Selection actions get a caption and category but no default shortcut.
        mapping.add(APPLY_SELECTION_LEFT, "Apply Selection to Left").setCategory(key);
        mapping.add(APPLY_SELECTION_RIGHT, "Apply Selection to Right").setCategory(key);
    }

    /**
     * Adds the six apply items in a fixed order, then CompareActions.takeLeft and takeRight only
     * when addPeekActions is true. Each item is resolved through the given namer and registrar.
     */
    public static void addContextMenuItems(boolean addPeekActions, ActionRegistrar registrar, ActionNamer namer) {
        MenuModel groupItem = new MenuModel("Context menu");

        groupItem.addActionItem(APPLY_INNERLINE_LEFT, namer, registrar);
        groupItem.addActionItem(APPLY_INNERLINE_RIGHT, namer, registrar);
        groupItem.addActionItem(APPLY_LINE_LEFT, namer, registrar);
        groupItem.addActionItem(APPLY_LINE_RIGHT, namer, registrar);
        groupItem.addActionItem(APPLY_SELECTION_LEFT, namer, registrar);
        groupItem.addActionItem(APPLY_SELECTION_RIGHT, namer, registrar);
        if (addPeekActions) {
            groupItem.addActionItem(CompareActions.takeLeft, namer, registrar);
            groupItem.addActionItem(CompareActions.takeRight, namer, registrar);
        }
    }
}
