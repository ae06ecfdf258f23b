/*
 * Fixes FilterBase's type parameter to the dialog selection model, so subclasses receive that
 * model in their accepts and execute callbacks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selection filter bound to TreeDialogSelectionModel.
 */
public abstract class BaseSelectionAdapter extends FilterBase<TreeDialogSelectionModel> {
    protected BaseSelectionAdapter(@NotNull TreeDialogSelectionModel selectionModel) {
        super(selectionModel);
    }
}
