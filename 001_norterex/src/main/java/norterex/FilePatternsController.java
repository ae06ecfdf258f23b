/*
 * Table-backed list model for per-language file-pattern rules. createControl builds a two-column
 * table (language, patterns) and binds it to an ObservableList built from the settings' patterns.
 * It wraps the table in a list panel whose row menu offers the panel's actions plus a pattern
 * action. Editing a row opens an edit page that writes into the rule, and save stores the bound
 * list back into the settings.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class FilePatternsController implements SimpleListModel<PatternRule> {
    private final FilePatternModel settings;
    private final ShellScope config;
    /**
     * Assigned in createControl. getList, setPanel and save all need it, so createControl must run
     * first.
     */
    private ViewerInputBinding model;
    private SimpleListPanel editorPage;

    public FilePatternsController(@NotNull FilePatternModel settings, @NotNull ShellScope config) {
        this.settings = settings;
        this.config = config;
    }

    @Override
    public ObservableList getList() {
        return this.model.getInput();
    }

    @Override
    public void createItem(PatternRule editedItem, Consumer<PatternRule> consumer) {
    }

    @Override
    public void modifyItem(PatternRule originalItem, Runnable finisher) {
        // The page is titled with the rule's language label. On accept it writes the edited
        // pattern into this same rule, then runs finisher.
        new FilePatternsEditPage(originalItem.getLanguage().getLabel(), this.config).setCurrentAndRun(originalItem, finisher);
    }

    public void createControl(Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        ControlState table = new ControlState(true, panel);
        String title = "Language";
        table.addColumn(new PatternLanguageLabelProvider(this, title));
        table.addColumn(new PatternListLabelProvider(this, "Patterns"));
        table.setPreferredSize(new Point(400, 120));
        // The same title string names the Language column and keys the sort spec, so both must
        // match.
        table.applyColumnStates(new SortSpec[]{new SortSpec(title, false)});
        table.packColumns();
        this.model = new ViewerInputBinding(table);
        this.model.setInput(new ObservableList(this.settings.getPatterns()));
        this.editorPage = new SimpleListPanel(this.model, this);
        // The header and the right-hand area are cleared, leaving the table and its row menu.
        this.editorPage.setHeader((ListAction)null);
        this.editorPage.setRight(null);
        SelectionModel selection = this.editorPage.getLayoutFactory();
        PatternListAction handler = new PatternListAction(selection, this.model);
        table.addRowAction((MenuFiller) menu -> {
            menu.addGroup(this.editorPage.getActions());
            menu.add(handler);
        });
        GridBuilder builder = this.editorPage.build(Collections.emptyList(), panel);
        this.editorPage.layout(builder, panel);
    }

    public void setPanel(MnemonicAssigner assigner) {
        this.editorPage.forEachButton(assigner);
    }

    public void save() {
        // Stores the current table list, including edits made to rules in place.
        this.settings.setPatterns(this.model.getInput());
    }

    static Set<String> filePatternsOf(Language language) {
        return SyntaxHighlighter.getFilePatterns(language);
    }

    private static boolean isModified(PatternRule value) {
        Set<String> oldPatterns = parsePatterns(value.getPattern());
        // A rule counts as modified when its parsed patterns differ, as a set, from the
        // highlighter's patterns for its language. Order and repeats are ignored.
        return !Objects.equals(oldPatterns, filePatternsOf(value.getLanguage()));
    }

    private static Set<String> parsePatterns(String text) {
        // Comma-separated parts are trimmed and empty ones dropped: " *.c, ,*.h " gives {"*.c",
        // "*.h"}, and null gives an empty set.
        return StringUtils.split(StringUtils.nullToEmpty(text), ",", false).stream().map((part) -> part.trim()).filter((part) -> part.length() > 0).collect(Collectors.toUnmodifiableSet());
    }
}
