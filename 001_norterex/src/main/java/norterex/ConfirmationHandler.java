/*
 * Defines how closing a document is confirmed: confirm calls onSuccess when closing may proceed,
 * and IMMEDIATE calls it without asking.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ConfirmationHandler{

    public static ConfirmationHandler IMMEDIATE=new ImmediateConfirmationHandler();

    void confirm(
        boolean isDocInEmptyState,
        @NotNull Runnable onSuccess,
        @NotNull ShellScope stateScope );

    void dismiss( @NotNull ShellScope stateScope );
}
