package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Choice field that shows each remote by its name.
 */
class RemoteChoiceField extends ChoiceField {
    RemoteChoiceField(RemoteSelectPage page, String label, Composite parent) {
        super(label, parent);
    }

    @NotNull
    protected String getRemoteName(@NotNull Textual remote) {
        return remote.toText();
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull Object item) {
        return this.getRemoteName((Textual) item);
    }
}
