package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Connector painter whose subclasses work with one kind of change content and one kind of block,
 * so they need no casts of their own.
 */
abstract class DiffStyle<K, B> extends ConnectorPainter
{
    protected DiffStyle(@NotNull String name)
    {
        super(name);
    }

    protected abstract @NotNull Color getLeftColor(@NotNull K change);

    protected abstract @NotNull Color getRightColor(@NotNull K change);

    protected abstract @NotNull AbstractStripeTree getLeftEditor();

    protected abstract @NotNull AbstractStripeTree getRightEditor();

    protected abstract ConnectorPanel getBoundaryPolicy();

    /**
     * Maps a block of the right editor to its block in the left editor.
     */
    protected abstract @NotNull B toLeftView(@NotNull B block);

    /**
     * Maps a block of the left editor to its block in the right editor.
     */
    protected abstract @NotNull B toRightView(@NotNull B block);

    @Override
    protected final @NotNull Color getLeftColor(@NotNull Checkable content)
    {
        return getLeftColor((K)content);
    }

    @Override
    protected final @NotNull Color getRightColor(@NotNull Checkable content)
    {
        return getRightColor((K)content);
    }

    @Override
    protected final @NotNull AbstractStripeTree getLeftSide()
    {
        return getLeftEditor();
    }

    @Override
    protected final @NotNull AbstractStripeTree getRightSide()
    {
        return getRightEditor();
    }

    @Override
    protected final ConnectorPanel getTarget()
    {
        return getBoundaryPolicy();
    }

    @Override
    protected final @NotNull NodeListEntry mapLeftToRight(@NotNull NodeListEntry line)
    {
        return (NodeListEntry)toLeftView((B)line);
    }

    @Override
    protected final @NotNull NodeListEntry mapRightToLeft(@NotNull NodeListEntry line)
    {
        return (NodeListEntry)toRightView((B)line);
    }
}
