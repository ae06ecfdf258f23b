package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Choice field that shows each remote by its name.
 */
class RefLabelProvider2 extends ChoiceField {
    RefLabelProvider2(RemoteSelectPage page, String label, Composite parent) {
        super(label, parent);
    }

    @NotNull
    protected String getRemoteName(@NotNull Textual remote) {
        return remote.toText();
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull Object item) {
        // Every item must be Textual; any other type throws ClassCastException.
        return this.getRemoteName((Textual) item);
    }
}
