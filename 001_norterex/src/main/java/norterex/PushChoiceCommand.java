package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the push of the feature branch that the user affirmed in the push question.
 */
class PushChoiceCommand implements CommandHandler {
    final PushChoiceAction owner;

    PushChoiceCommand(PushChoiceAction owner) {
        this.owner = owner;
    }

    @Override
    @NotNull
    public Set getCommandNames() {
        return this.owner.pushOperation.getCommandNames();
    }

    @Override
    @Nullable
    public EdtTask execute(@NotNull RepositoryClientFactory factory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag cancel) throws GitException {
        return this.owner.pushOperation.execute(factory, output, listener, progress, cancel);
    }
}
