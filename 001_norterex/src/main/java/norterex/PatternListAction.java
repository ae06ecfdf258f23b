package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Sets the patterns of the selected rules back to the default patterns of their languages.
 */
class PatternListAction extends SelectionFilter<SelectionModel> {
    private final ViewerInputBinding model;

    PatternListAction(@NotNull SelectionModel selection, @NotNull ViewerInputBinding model) {
        super(selection);
        this.model = model;
        setText("Reset to Default");
        refreshState();
    }

    @Override
    protected boolean accepts(@NotNull SelectionModel selection) {
        // Needs at least one selected rule.
        return super.accepts(selection) && selection.getSelectionCount() > 0;
    }

    @Override
    protected void execute(@NotNull SelectionModel selection) {
        Set rules = selection.getSelectedItems();
        for (Object item : rules) {
            // Every selected item must be a PatternRule; any other type fails the cast.
            PatternRule rule = (PatternRule) item;
            // Joined with commas, the same form the patterns column shows.
            rule.setPattern(String.join(",", FilePatternsController.filePatternsOf(rule.getLanguage())));
        }
        // The rules are changed in place, so only their rows are refreshed.
        this.model.getViewer().replaceItems(rules, rules);
    }
}
