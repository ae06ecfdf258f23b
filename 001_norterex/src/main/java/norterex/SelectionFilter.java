package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Filter that accepts a selection model only while it is active; subclasses may add conditions.
 */
public abstract class SelectionFilter extends FilterBase
{
    protected SelectionFilter( @NotNull SelectionModel sf )
    {
        super( sf );
    }

    protected boolean accepts( @NotNull SelectionModel sf )
    {
        return sf.isActive();
    }

    @Override
    protected boolean accepts( @NotNull final Object selectionModel )
    {
        // Argument must be a SelectionModel, otherwise the cast throws.
        return accepts( (SelectionModel)selectionModel );
    }
}
