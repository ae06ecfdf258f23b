/*
 * Gives WordCaretHandler a line's style spans from the owner's current model, only for text-kind
 * lines; without a model, or for any other line kind, it returns null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class UnifiedHighlighter
    extends WordCaretHandler {

    final UnifiedDiffView owner;

    UnifiedHighlighter(UnifiedDiffView owner) {
        this.owner = owner;
    }

    @Override
    protected @Nullable StyleKind[] getLineSegments(int line) {
        if (this.owner.model == null) {
            return null;
        }

        return this.owner.model.getKind(line) == SegmentKind.text
            ? Assertions.assertNotNull(this.owner.model.getSpans(line))
            : null;
    }
}
