package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action on one window model of type T. The subclass says whether the action applies to the model
 * and does the work on it; the enabled state follows every change of the model.
 */
public abstract class NodeAction<T extends CommandAwareComponent> extends Action implements ContextListener
{
    @NotNull
    private final T node;

    /**
     * False until the first contextChanged; it is computed again only when the model reports a
     * change.
     */
    private boolean enabled;

    protected NodeAction( @NotNull T node )
    {
        this.node = node;
        // The listener is registered before subclass fields are set, so subclasses call initialize
        // once their own fields are ready.
        node.addListener( this );
    }

    protected abstract boolean accepts( @NotNull T node );

    protected abstract void perform( @NotNull T node );

    /**
     * Whether the action is run even while it is shown disabled; it then checks the model itself.
     */
    protected boolean alwaysEnabled()
    {
        return false;
    }

    @Override
    protected final boolean isAlwaysEnabled()
    {
        return alwaysEnabled();
    }

    /**
     * Computes the state for the current model; subclasses call this once their fields are set.
     */
    protected final void initialize()
    {
        contextChanged();
    }

    @Override
    public void contextChanged()
    {
        // accepts is cached here so that isEnabled stays cheap; refreshState then updates the
        // shown state.
        enabled = accepts( node );
        refreshState();
    }

    @Override
    protected boolean isEnabled()
    {
        return enabled;
    }

    @Override
    protected void execute()
    {
        // Checked again, because the model may have changed since the state was last computed.
        if ( !accepts( node ) )
            return;

        final ActionEvent event = getActionEvent();
        // The model gets the event before perform runs, and only when there is an event.
        if ( event != null )
            node.onAction( event );

        perform( node );
    }
}
