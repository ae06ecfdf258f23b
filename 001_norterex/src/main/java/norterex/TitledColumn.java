/*
 * Base for columns keyed by their title that act as their own comparator, whose default compare
 * treats every pair as equal. getText builds plain text by running fillCell into a
 * StyledTextBuilder, so subclasses only implement fillCell. usesCustomDraw decides per paint
 * event, by platform, whether custom drawing applies.
 */
package norterex;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for columns.
 */
public abstract class TitledColumn implements TableModel, RowComparator {
    /**
     * Resolved only on macOS and null elsewhere; if the field does not exist, class initialization
     * fails with BugException.
     */
    private static final Field drawExpansionField;
    static{
        Field field = null;
        if(Platform2.isMacOs()) {
            try{
                field = Table.class.getDeclaredField("drawExpansion");
                field.setAccessible(true);
            }catch (NoSuchFieldException exc) {
                throw new BugException(exc);
            }
        }
        drawExpansionField = field;
    }

    /**
     * Widgets other than trees and tables always give true. On Windows it returns whether the GC
     * is clipped, on macOS tables the negation of the drawExpansion flag, and true otherwise.
     */
    public static boolean usesCustomDraw(@NotNull Event event) {
        if(!(event.widget instanceof Tree) && !(event.widget instanceof Table)) return true;

        if(Platform2.isWindows()) {
            return event.gc.isClipped();
        } else if(Platform2.isMacOs()) {
            if (event.widget instanceof Table) {
                // the table's internal drawExpansion flag is read via reflection
                try {
                    return !drawExpansionField.getBoolean(event.widget);
                } catch (IllegalAccessException exc) {
                    throw new BugException(exc);
                }
            } else {
                return true;
            }
        } else return true;
    }

    private final String title;

    protected TitledColumn(String title) {
        this.title = title;
    }

    @Override
    public final String getKey() {
        return title;
    }

    @Override
    public final void addFilter(@NotNull ControlState view) {}

    @Override
    public void removeFilter(@NotNull ControlState view) {}

    public boolean isSortable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public final void updateItem(@NotNull TableItem item, int columnIndex, @NotNull Object subject) {}

    @Override
    public final RowComparator getComparator() {
        return this;
    }

    @Override
    public int compare(@NotNull Object subject1, @NotNull Object subject2, boolean ascending) {
        return 0;
    }

    @Override
    public void fillCell(@NotNull Object subject, int rowIndex, @NotNull StyledTextSink sink) {}

    /**
     * The plain text of what fillCell writes.
     */
    @Override
    @NotNull
    public String getText(@NotNull Object subject) {
        StyledTextBuilder text = new StyledTextBuilder();
        // Row index 0 is passed, since no row position is known here.
        fillCell(subject, 0, text);
        return text.getText();
    }
}
