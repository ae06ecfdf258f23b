/*
 * Cell provider that returns each row as a TreeItemState and routes the base class's per-element
 * hooks to typed protected methods. As written, every typed hook returns null or false: elements
 * have no children, leading, trailing or tooltip values, and are neither hidden, expandable nor
 * selectable unless a subclass overrides them. The view passed to the constructor is not stored.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class RefTableModel extends AbstractDiffColorProvider {
    RefTableModel(LineHistoryView view, Composite composite, ColorPalette colorPalette) {
        super(composite, colorPalette);
    }

    @Override
    @Nullable
    public TreeItemState getCellValue(int rowIndex, RowModel rowModel) {
        // A row that is not a TreeItemState throws ClassCastException; a null row is returned as
        // null.
        TreeItemState elem = (TreeItemState)rowModel.getRow(rowIndex);
        return elem;
    }

    protected ChangeKind getLeadingText(TreeItemState items) {
        return null;
    }

    protected ChangeKind getTrailingText(TreeItemState items) {
        return null;
    }

    protected ChangeKind getTooltip(TreeItemState elem) {
        return null;
    }

    protected boolean isSelectable(TreeItemState elem) {
        return false;
    }

    protected boolean isExpandable(TreeItemState elem) {
        return false;
    }

    protected boolean isHidden(TreeItemState elem) {
        return false;
    }

    @Nullable
    protected List getSubItems(TreeItemState items) {
        return null;
    }

    @Override
    @Nullable
    protected List getChildren(Object element) {
        return this.getSubItems((TreeItemState)element);
    }

    /**
     * Note the pairing: hasRightType answers with isHidden, hasLeftType with isExpandable and
     * isIgnored with isSelectable.
     */
    @Override
    protected boolean hasRightType(Object element) {
        return this.isHidden((TreeItemState)element);
    }

    @Override
    protected boolean hasLeftType(Object element) {
        return this.isExpandable((TreeItemState)element);
    }

    @Override
    protected boolean isIgnored(Object element) {
        return this.isSelectable((TreeItemState)element);
    }

    /**
     * getRightType maps to getTooltip, setCachedValue to getTrailingText and setDefault to
     * getLeadingText.
     */
    @Override
    protected ChangeKind getRightType(Object element) {
        return this.getTooltip((TreeItemState)element);
    }

    @Override
    protected ChangeKind setCachedValue(Object element) {
        return this.getTrailingText((TreeItemState)element);
    }

    @Override
    protected ChangeKind setDefault(Object element) {
        return this.getLeadingText((TreeItemState)element);
    }
}
