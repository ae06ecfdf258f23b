/*
 * ConfirmationHandler that never asks: confirm runs onSuccess at once, whatever the empty state,
 * and dismiss does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ImmediateConfirmationHandler
implements ConfirmationHandler{

    @Override
    public void confirm(
            boolean isDocInEmptyState,
            @NotNull Runnable onSuccess,
            @NotNull ShellScope stateScope ){
        onSuccess.run();
    }

    @Override
    public void dismiss( @NotNull ShellScope stateScope ){
    }
}
