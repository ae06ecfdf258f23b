/*
 * An action that, on each execute, passes the ShellScope fixed at construction to the handler's
 * show method; both references are set once.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ChangeHandlerAction extends Action {
    private final AboutDialogOpener handler;
    private final ShellScope target;

    public ChangeHandlerAction(@NotNull AboutDialogOpener handler, @NotNull ShellScope target) {
        this.handler = handler;
        this.target = target;
    }

    @Override
    protected void execute() {
        this.handler.show(this.target);
    }
}
