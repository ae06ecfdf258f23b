/*
 * Base for comment table columns: fillText routes every cell through paintComment, which applies
 * the row's options through RollbackOptionsApplier. Each subclass renders its own content in
 * drawCell.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class CommentColumnBase extends Column<CommentRow> {
    protected abstract void drawCell(@NotNull CommentRow node, @NotNull ValueSink sink);

    protected CommentColumnBase(String name) {
        super(name);
    }

    protected final void paintComment(@NotNull CommentRow node, @NotNull StyledTextSink sink) {
        RollbackOptionsApplier.applyOptions((cell) -> {
            // Changed rows get a "(pending)" marker in the dark auxiliary colour before the
            // subclass content, so the marker always comes first in the cell.
            if (node.isChanged()) {
                cell.setValue("(pending)", new ColorValue("table.auxiliary.foregroundDark"));
                cell.getLogger(" ");
            }

            this.drawCell(node, (ValueSink) cell);
        }, node, sink);
    }

    @Override
    protected void fillText(@NotNull CommentRow value, @NotNull StyledTextSink sink) {
        // The value must be a CommentRow, or the cast throws.
        this.paintComment(value, sink);
    }
}
