/*
 * Adapts AbstractLineRenderer to a ChangesLineModel, so the base renderer counts lines with the
 * model's getCount and fetches each line's object with getValue at that line index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UnifiedLineRenderer
    extends AbstractLineRenderer<ChangesLineModel> {

    UnifiedLineRenderer(UnifiedDiffView owner, SpacedStyledText textWidget, DiffColorScheme colorScheme, Expandable expandable, CursorManager unifiedOptions, ObjectHolder id) {
        super(textWidget, colorScheme, expandable, unifiedOptions, id);
    }

    @Override
    protected int countLines(@NotNull ChangesLineModel lines) {
        return lines.getCount();
    }

    @Override
    protected @Nullable Object getLine(int lineIndex, @NotNull ChangesLineModel lines) {
        return lines.getValue(lineIndex);
    }
}
