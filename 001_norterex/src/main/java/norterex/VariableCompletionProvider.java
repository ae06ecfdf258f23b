/*
 * Offers variable completions for an ExternalToolEditor's Arguments text, reading the editor's
 * availableVariables each time candidates are requested.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class VariableCompletionProvider extends AbstractPathCompleter {
    final ExternalToolEditor editor;

    VariableCompletionProvider(ExternalToolEditor editor) {
        this.editor = editor;
    }

    @Override
    protected void addDefaultProvider(ControlState state) {
        this.addProvider(0, false, state);
        this.addProvider(1, false, state);
    }

    @Override
    @Nullable
    protected NullablePair<List<CompletionItem>, CompletionItem> findCandidates(String prefix) {
        // Returns null both before setAvailableVariables has been called and when no placeholder
        // starts with the prefix; null separator entries are skipped.
        if (this.editor.availableVariables == null) {
            return null;
        } else {
            java.util.List<CompletionItem> items = new ArrayList<>();

            for (ToolVariable variable : this.editor.availableVariables) {
                if (variable != null) {
                    String name = variable.getPlaceholder();
                    if (name.startsWith(prefix)) {
                        items.add(new VariableCompletionItem(this, name, variable));
                    }
                }
            }

            return items.size() > 0 ? new NullablePair<>(items, null) : null;
        }
    }

    @Override
    public int tokenStart(String text) {
        // The token starts at the last "${", so "a ${le" gives 2; with no "${", lastIndexOf
        // returns -1 and the token starts at 0.
        return Math.max(text.lastIndexOf("${"), 0);
    }
}
