/*
 * Style state for one level of the markdown walk: nesting counters, heading level, list depth and
 * whether the outermost list is ordered. copy duplicates every counter but shares the references
 * map, so all copies made during one render look up the same definitions.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class RenderState
{
    public final Map references;

    public int strong;
    public int emphasis;
    public int code;
    public int strike;
    public int block;
    public int inlineCode;
    public int headingLevel;
    public int listDepth;
    public Boolean ordered;

    public RenderState(@NotNull Map references) {
        this.references = references;
    }

    public RenderState copy()
    {
        final RenderState state = new RenderState(this.references);

        state.strong = this.strong;
        state.emphasis = this.emphasis;
        state.code = this.code;
        state.strike = this.strike;
        state.block = this.block;
        state.inlineCode = this.inlineCode;
        state.headingLevel = this.headingLevel;
        state.listDepth = this.listDepth;
        state.ordered = this.ordered;

        return state;
    }
}
