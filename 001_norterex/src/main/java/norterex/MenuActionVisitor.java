/*
 * visitMenuContents feeds each entry of a MenuModel through this visitor and then disposes the
 * sink. Separators only flag a pending separator on the sink, and actions are resolved through the
 * registry and passed to the invoker. Id entries go to the optional handler, which fills the same
 * sink, and submenus recurse into a new visitor.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts a MenuModel tree into LazyMenu items. Each submenu gets its own visitor and sink.
 */
public final class MenuActionVisitor extends MenuVisitor
{
    /** can be null */
    private final ActionHandler handlers;
    private final ActionInvoker invoker;
    private final LazyMenu sink;
    private final ActionRegistry converter;

    /**
     * Creates a visitor which converts menu items into {@link LazyMenu} actions.
     * @param handlers optional
     */
    public MenuActionVisitor(ActionRegistry converter, @Nullable ActionHandler handlers,
        ActionInvoker invoker, Supplier targetSupplier)
    {
        this(converter, handlers, invoker, new LazyMenu(targetSupplier));
    }

    private MenuActionVisitor(ActionRegistry converter, @Nullable ActionHandler handlers,
        ActionInvoker invoker, LazyMenu target)
    {
        this.converter = converter;
        this.handlers = handlers;
        this.invoker = invoker;
        this.sink = target;
    }

    @Override
    public void visitSeparator()
    {
        sink.markSeparatorPending();
    }

    @Override
    public void visitAction(@NotNull ActionEvent action)
    {
        Action a = converter.findAction(action);
        // Events with no action in the registry add nothing to the menu.
        if (a == null)
        {
            return;
        }

        invoker.invoke(a, sink);
    }

    @Override
    public void visitMenu(@NotNull MenuModel menu)
    {
        // The child shares the registry, handler and invoker but writes into the sink returned by
        // submenu, and it disposes that sink once its own entries are done.
        MenuActionVisitor visitor = new MenuActionVisitor(converter, handlers, invoker,
            sink.submenu(menu.getTitle()));
        visitor.visitMenuContents(menu);
    }

    @Override
    public void visitId(@NotNull String id)
    {
        if (handlers != null)
        {
            handlers.handle(id, sink);
        }
    }

    public void visitMenuContents(MenuModel menu)
    {
        menu.accept(this);
        sink.dispose();
    }
}
