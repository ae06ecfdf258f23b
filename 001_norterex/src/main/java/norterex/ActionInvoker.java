package norterex;

/**
 * Passes an action on to a {@link LazyMenu}. The default implementation
 * simply adds the action to the {@link LazyMenu}.
 */
public class ActionInvoker
{
    /**
     * Subclasses can override this to wrap or filter actions before they are added.
     */
    public void invoke(Action action, LazyMenu sink)
    {
        sink.addItem(action);
    }
}
