/*
 * Walks a menu tree while keeping a stack of submenu titles. For each action it builds a path from
 * those titles plus the action's label and passes it to registerAction. When a path prefix is
 * given, titles and labels are replaced by localized lookups under the window key derived from
 * that prefix; otherwise the raw text is used. collectPaths runs a MenuPathRecorder over a whole
 * menu bar and returns its action-to-path map.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collect the path of each action.
 */
public abstract class MenuPathVisitor extends SubmenuVisitor
{
    static final Logger2 LOG = Log.getLogger("q.menuStructure");
    /**
     * Each element of the title stack already ends in " | ", so visitAction only has to
     * concatenate them.
     */
    private final List titles = new ArrayList();
    private final ShortcutActionNamer labelProvider;
    @Nullable
    private final String pathPrefix;

    protected abstract void registerAction(String path, ActionEvent action);

    public static Map collectPaths(MenuBarModel menus, ShortcutActionNamer labelProvider, @Nullable String pathPrefix)
    {
        final Map shortcutPaths = new HashMap();

        // record all actions from the menu structure
        Map localPaths = new HashMap();
        menus.visitAll(new MenuPathRecorder(labelProvider, pathPrefix,
            shortcutPaths, localPaths));

        return shortcutPaths;
    }

    protected MenuPathVisitor(@NotNull ShortcutActionNamer labelProvider, @Nullable String pathPrefix)
    {
        this.labelProvider = labelProvider;
        this.pathPrefix = pathPrefix != null ? DialogFrame.windowKey(pathPrefix) : null;
    }

    @Override
    public void visitAction(@NotNull ActionEvent action)
    {
        StringBuilder builder = new StringBuilder();
        for (String title : (List<String>) titles)
        {
            builder.append(title);
        }

        String shortcutName = labelProvider.nameOf(action);
        // Example: inside File and then Export, a label of "Save As" followed by
        // UiStrings.ellipsis yields "File | Export | Save As" when no prefix is set.
        if (shortcutName.endsWith(UiStrings.ellipsis))
        {
            shortcutName = shortcutName.substring(0, shortcutName.length() - UiStrings.ellipsis.length());
        }
        if (pathPrefix != null)
        {
            shortcutName = Localization.lookupTranslation(action.getId(), shortcutName, false, ComponentKind.menuItem,
                pathPrefix, null, false);
        }
        builder.append(shortcutName);

        registerAction(builder.toString(), action);
    }

    @Override
    public void visitMenu(@NotNull MenuModel menu)
    {
        String title = menu.getTitle();
        if (title != null && pathPrefix != null)
        {
            // A trailing marker symbol is split off so that only the text part is looked up, and
            // the symbol is then reattached unchanged.
            Pair cs = splitSymbol(title);
            title = Localization.lookupTranslation(null, (String)cs.first, false, ComponentKind.menu, pathPrefix,
                null, true) + (String)cs.second;
        }
        titles.add(title + " | ");
        super.visitMenu(menu);
        // Popping after the recursive visit keeps the stack matched to the current nesting depth
        // for later sibling entries.
        titles.removeLast();
    }

    private static Pair splitSymbol(@NotNull String name)
    {
        if (name.endsWith(" \u2630" /* TRIGRAM FOR HEAVEN */))
        {
            return new Pair(name.substring(0, name.length() - " \u2630".length()), " \u2630");
        }
        else
        {
            if (name.endsWith(" \u25A4" /* SQUARE WITH HORIZONTAL FILL */))
            {
                return new Pair(name.substring(0, name.length() - " \u25A4".length()), " \u25A4");
            }
            else
            {
                return new Pair(name, "");
            }
        }
    }
}
