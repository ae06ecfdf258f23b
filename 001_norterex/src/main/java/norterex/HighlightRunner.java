/*
 * Sets up syntax highlighting for a compared pair. It reads the text settings from the pair's
 * second element and builds a compare view. It then registers the syntax actions on the registry,
 * followed by EditorActions.rememberViewAction with an editor options page.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class HighlightRunner {
    public static void highlight(@NotNull LinkPair pair, ShellScope shellScope, HighlightContext context, ActionRegistryImpl actions, ActionDecorator decorator) {
        // The second element must be a CompareSettingsHolder, or this cast throws
        // ClassCastException.
        var settings = ((CompareSettingsHolder) pair.getSecond()).getSettings().getTextSettings();
        var view = CompareViewFactory.create(context, pair, shellScope);
        boolean enabled = true;
        EditorActions.registerSyntaxActionsFor(context, settings, enabled, shellScope, view, actions, decorator);
        actions.register(EditorActions.rememberViewAction, CompareOptionsPage.createEditorPage(pair), decorator);
    }
}
