package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Menu action working on exactly one selected ignore entry; it is disabled otherwise.
 */
abstract class IgnoreEntryAction extends FilterBase {

    protected abstract void onPath(Path p);

    protected IgnoreEntryAction(String title, SelectionModel2 selectionModel) {
        super(selectionModel);
        this.setText(title);
        this.initialize();
    }

    protected boolean isEnabled(@NotNull SelectionModel2 model) {
        return model.getSingleSelected() != null;
    }

    protected void onSelection(@NotNull SelectionModel2 selectionModel) {
        IgnoreEntry n = (IgnoreEntry)selectionModel.getSingleSelected();
        if (n == null) {
            return;
        }

        this.onPath(n.getPath3());
    }

    @Override
    protected void execute(@NotNull Object state) {
        this.onSelection((SelectionModel2)state);
    }

    @Override
    protected boolean accepts(@NotNull Object state) {
        return this.isEnabled((SelectionModel2)state);
    }
}
