/*
 * Makes an action refuse its subject while that subject is already processing a command, unless a
 * subclass allows concurrent commands; in every other case doAccept decides.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class BaseFileAction<C extends CommandAwareComponent> extends CommandAwareAction<C> {

    protected BaseFileAction(@NotNull C subject) {
        super(subject);
    }

    @Override
    protected final boolean acceptsCommand(@NotNull C subject) {
        return subject.isProcessingCommand() && !allowsConcurrentCommands() ? false : doAccept(subject);
    }

    protected boolean allowsConcurrentCommands() {
        return false;
    }

    protected abstract boolean doAccept(@NotNull C subject);
}
