/*
 * Edits the list of spell-checker dictionaries in a two-column table of names and files, backed by
 * an ObservableList. createControl builds the table, its list binding and buttons, and must run
 * before the other methods, because listView and listBinding are only set there. Add and edit open
 * a SpellDictionaryDialog over the current list and pass the caller's handler on to it.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SpellCheckDictionaryPanel implements SimpleListModel {
    private final ShellScope parent;
    private ViewerInputBinding listView;
    private SimpleListPanel listBinding;

    public SpellCheckDictionaryPanel(@NotNull ShellScope parent) {
        this.parent = parent;
    }

    @Override
    public ObservableList getList() {
        return this.listView.getInput();
    }

    public void addDictionary(SpellDictionaryEntry item, Consumer handler) {
        SpellDictionaryDialog dialog = new SpellDictionaryDialog("scSpellCheckDictionaryAdd", "Add spell checker dictionary", UiStrings.addLabel(), this.parent);
        dialog.runForItems(this.getList(), handler);
    }

    public void editDictionary(SpellDictionaryEntry item, Runnable handler) {
        SpellDictionaryDialog dialog = new SpellDictionaryDialog("scSpellCheckDictionaryEdit", "Edit spell checker dictionary", UiStrings.editLabel(), this.parent);
        dialog.runForItems(item, this.getList(), handler);
    }

    /**
     * Copies into a set, so duplicate entries collapse to one.
     */
    public Set copyItems() {
        return new HashSet<>(this.listView.getInput());
    }

    /**
     * Replaces the contents in place, which keeps the same list instance bound to the table.
     */
    public void setItems(Collection items) {
        this.listView.getInput().clear();
        this.listView.getInput().addAll(items);
    }

    public Control createControl(Composite parent) {
        Composite control = WidgetFactory.createPanel(parent);
        ControlState columns = new ControlState(true, control);
        columns.addColumn(new DictionaryLabelProvider());
        columns.addColumn(new DictionaryFileLabelProvider());
        columns.setPreferredSize(new Point(400, 120));
        this.listView = new ViewerInputBinding(columns);
        this.listView.setInput(new ObservableList());
        this.listBinding = new SimpleListPanel(this.listView, this);
        GridBuilder grid = this.listBinding.build(Collections.emptyList(), control);
        this.listBinding.layout(grid, control);
        return control;
    }

    /**
     * Applies the mnemonic assigner to each button of the list panel.
     */
    public void select(MnemonicAssigner modal) {
        this.listBinding.forEachButton(modal);
    }

    @Override
    public void modifyItem(Object item, Runnable handler) {
        this.editDictionary((SpellDictionaryEntry) item, handler);
    }

    @Override
    public void createItem(Object item, Consumer handler) {
        this.addDictionary((SpellDictionaryEntry) item, handler);
    }
}
