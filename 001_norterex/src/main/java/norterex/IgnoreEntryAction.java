/*
 * Base for tree menu actions on the selected ignore entry. accepts enables the action only while a
 * single node is selected, and execute passes that entry's path to the subclass's onPath. Both
 * treat the state object as a TreeDialogSelectionModel.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

abstract class IgnoreEntryAction extends FilterBase {

    protected abstract void onPath(Path p);

    protected IgnoreEntryAction(String title, TreeDialogSelectionModel selectionModel) {
        super(selectionModel);
        this.setText(title);
        this.initialize();
    }

    protected boolean isEnabled(@NotNull TreeDialogSelectionModel model) {
        return model.getSingleSelected() != null;
    }

    protected void onSelection(@NotNull TreeDialogSelectionModel selectionModel) {
        IgnoreEntry n = (IgnoreEntry)selectionModel.getSingleSelected();
        if (n == null) {
            return;
        }

        this.onPath(n.getPath3());
    }

    @Override
    protected void execute(@NotNull Object state) {
        this.onSelection((TreeDialogSelectionModel)state);
    }

    @Override
    protected boolean accepts(@NotNull Object state) {
        return this.isEnabled((TreeDialogSelectionModel)state);
    }
}
