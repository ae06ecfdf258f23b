package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selection filter bound to SelectionModel2.
 */
public abstract class BaseSelectionAdapter extends FilterBase<SelectionModel2> {
    protected BaseSelectionAdapter(@NotNull SelectionModel2 selectionModel) {
        super(selectionModel);
    }
}
