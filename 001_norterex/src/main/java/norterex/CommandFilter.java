package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Rejects every subject that is busy with a command, unless a subclass allows concurrent commands.
 * Otherwise the decision goes to doAccept.
 */
public abstract class CommandFilter extends CommandAwareAction<CommandAwareComponent> {

    protected CommandFilter(@NotNull CommandAwareComponent subject) {
        super(subject);
    }

    @Override
    protected final boolean accept(@NotNull CommandAwareComponent subject) {
        return subject.isProcessingCommand() && !allowsConcurrentCommands() ? false : doAccept(subject);
    }

    protected boolean allowsConcurrentCommands() {
        return false;
    }

    protected abstract boolean doAccept(@NotNull CommandAwareComponent subject);
}
