package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Runner that is responsible for actually executing the generation task of a {@link CommitMessageComposer}.
 */
public interface MessageTaskRunner {
    /**
     * The task receives output, error and failure consumers plus a cancel flag; scope may be null.
     */
    void execute(CommitMessageComposer maker, String task, GenerationTask key, @Nullable ShellScope scope);
}
