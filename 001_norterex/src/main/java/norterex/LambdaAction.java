package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * An action made from a lambda, for menus built on the fly.
 */
public final class LambdaAction extends Action {
    private final Runnable runnable;

    private LambdaAction(@NotNull String text, @NotNull Runnable runnable) {
        super(text);
        this.runnable = runnable;
    }

    /**
     * A plain action that runs the runnable.
     */
    @NotNull
    public static Action create(@NotNull String text, @NotNull Runnable runnable) {
        return new LambdaAction(text, runnable);
    }

    /**
     * A check item showing the given state; when run, the consumer gets the state shown until then.
     */
    @NotNull
    public static Action createToggle(@NotNull String text, boolean selected, @NotNull Consumer<Boolean> toggler) {
        // The runnable must reach its own action, which does not exist yet while the lambda is
        // built; the array holds it once created.
        final LambdaAction[] holder = new LambdaAction[1];
        LambdaAction action = new LambdaAction(text, () -> {
            // the menu item has set the action to its new state before running it
            boolean current = selected;
            // The consumer always gets the state given at creation, after which the action shows
            // its opposite.
            toggler.accept(current);
            holder[0].setSelected(!current);
        });
        holder[0] = action;
        action.setSelectable(true);
        action.setSelected(selected);
        return action;
    }

    @Override
    protected void execute() {
        runnable.run();
    }
}
