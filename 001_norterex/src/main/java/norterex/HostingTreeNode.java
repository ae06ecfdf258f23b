package norterex;

import org.eclipse.swt.widgets.Composite;

/**
 * Row table whose rows are drawn from the owner's data model.
 */
class HostingTreeNode extends AbstractRowTable {

    final BlameTextView owner;

    HostingTreeNode(final BlameTextView owner, final Composite parent, final LineTextEditor editor) {
        // the owner must be set before the superclass constructor may query the renderer
        this.owner = owner;
        super(parent, editor);
    }

    @Override
    protected ColorPalette getRenderer() {
        // This can be called from the superclass constructor, which is why owner is assigned
        // before it.
        return this.owner.dataModel;
    }

    @Override
    protected TreeItemState getRowInfo(final Object itemRef) {
        return ((ItemRef) itemRef).getRef();
    }
}
