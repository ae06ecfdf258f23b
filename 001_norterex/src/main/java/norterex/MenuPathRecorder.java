/*
 * Stores each path reported by MenuPathVisitor in two maps, action to path and path to action. A
 * repeated action or path is logged as an error, and Map.put keeps the newer value, so the last
 * occurrence in visit order wins.
 */
package norterex;

import java.util.Map;

class MenuPathRecorder extends MenuPathVisitor
{
    final Map actionsByItem;
    final Map itemsByAction;

    MenuPathRecorder(ShortcutActionNamer labelProvider, String pathPrefix, Map shortcutPaths0, Map shortcutPaths1)
    {
        super(labelProvider, pathPrefix);
        actionsByItem = shortcutPaths0;
        itemsByAction = shortcutPaths1;
    }

    @Override
    protected void registerAction(String path, ActionEvent action)
    {
        String old = (String)actionsByItem.put(action, path);
        if (old != null)
        {
            LOG.error("Duplicate action " + action.toString() + ": " + old + " vs. " + path);
        }

        ActionEvent oldAction = (ActionEvent)itemsByAction.put(path, action);
        if (oldAction != null)
        {
            LOG.error("Duplicate action " + oldAction + ": " + path);
        }
    }
}
