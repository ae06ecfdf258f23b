package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A menu model: an ordered list of action, separator, submenu and id entries, walked by a
 * MenuVisitor.
 */
public final class MenuModel
{
    /**
     * Holds MenuEntry objects in display order; MenuItemRemover edits this list directly.
     */
    final List items;
    private final String title;

    /**
     * Create menu items for a list of actions.
     */
    @NotNull
    public static MenuBuilder createMenuFromActions(@NotNull String name, @NotNull MenuBuilder builder,
                                                    @NotNull ActionRegistry registry, @NotNull ActionEvent... actions)
    {
        // Lookups keep the order of the given events, so the submenu lists actions in call order.
        List<Action> list = new ArrayList<>();
        for (ActionEvent action : actions)
        {
            list.add(registry.getAction(action));
        }
        return createMenu(name, builder, list.toArray(new Action[0]));
    }

    /**
     * Create a menu with submenu and menu items.
     */
    @NotNull
    public static MenuBuilder createMenu(@NotNull String name, @NotNull MenuBuilder builder, @NotNull Action... actions)
    {
        // an action may supply the submenu's name, otherwise the given name is used
        String menuName = null;
        // If several actions supply a name, the last one wins.
        for (Action action : actions)
        {
            if (action.providesMenuName())
            {
                menuName = action.getMenuName();
            }
        }

        // Every action is added to the new submenu, not to the given builder, and the submenu is
        // returned.
        MenuBuilder menu = builder.addTranslatedSubmenu(menuName != null ? menuName : name);
        for (Action action : actions)
        {
            menu.add(action);
        }

        return menu;
    }

    public MenuModel(@NotNull String name)
    {
        items = new ArrayList<>();
        title = name;
    }

    @Override
    public String toString()
    {
        // For example, a menu titled "Edit" with three entries prints "Edit: 3".
        return title + ": " + getItemCount();
    }

    public String getTitle()
    {
        return title;
    }

    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Appends an action entry to this menu.
     */
    public void addAction(ActionEvent action)
    {
        insertAction(items.size(), action);
    }

    /**
     * Add a normal action to the end of this menu. The name will be applied through an {@link ActionNamer}.
     *
     * @param action the action
     * @param context the name context
     * @param actionContext registers the action with its label
     * @return the builder for the action item.
     */
    public ActionBuilder addActionItem(@NotNull ActionEvent action, @NotNull ActionNamer context, ActionRegistrar actionContext)
    {
        // The namer chooses the label here; addActionItemWithLabel takes a label as given.
        String label = context.nameOf(action);
        return addActionItemWithLabel(action, label, actionContext);
    }

    public ActionBuilder addActionItemWithLabel(@NotNull ActionEvent action, @NotNull String label, ActionRegistrar context)
    {
        // The entry is appended first, so it is already in the menu when the registrar returns the
        // builder.
        addAction(action);
        return context.register(action, label);
    }

    /**
     * Appends a separator entry to this menu.
     */
    public MenuModel addSeparator()
    {
        // Returns this menu, allowing chained calls.
        return addSeparatorAt(items.size());
    }

    public void addMenu(MenuModel menu)
    {
        insertMenu(items.size(), menu);
    }

    public void addId(String id)
    {
        // A null, empty or blank id fails the check before anything is added. The untrimmed id is
        // what gets stored.
        String cleaned = StringUtils.trimToNull(id);
        Assertions.requireNotNull(cleaned);
        insertEntry(items.size(), new IdEntry(id));
    }

    public void accept(@NotNull MenuVisitor visitor)
    {
        // Entries are dispatched in list order, so visitors can track what came before, as
        // MenuItemRemover does.
        for (MenuEntry entry : (List<MenuEntry>) items)
        {
            visitor.dispatch(entry);
        }
    }

    void insertEntry(int pos, MenuEntry entry)
    {
        // Positions run from 0 to the current size inclusive; the size itself means append.
        Assert.assertTrue(pos >= 0 && pos <= items.size());
        items.add(pos, entry);
    }

    private void insertAction(int pos, ActionEvent action)
     {
         insertEntry(pos, new ActionEntry(action));
     }

    private MenuModel addSeparatorAt(int pos)
    {
        insertEntry(pos, new SeparatorEntry());
        return this;
    }

    private void insertMenu(int pos, @NotNull MenuModel menu)
    {
        insertEntry(pos, new SubmenuEntry(menu));
    }

    /**
     * Recursively removes empty submenus and redundant separators.
     */
    public void inlineSubmenus()
    {
        accept(new MenuExpander(this));
        MenuItemRemover remover = new MenuItemRemover(this);
        accept(remover);
        // Removal is deferred until the walk ends, because changing the list while iterating it
        // would fail.
        remover.removeCollected();
    }

}
