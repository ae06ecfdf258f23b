/*
 * Filter over a SelectionModel whose accepts test passes exactly when that model is active.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class SelectionFilter<S extends SelectionModel> extends FilterBase<S>
{
    protected SelectionFilter( @NotNull S sf )
    {
        super( sf );
    }

    @Override
    protected boolean accepts( @NotNull S sf )
    {
        return sf.isActive();
    }
}
