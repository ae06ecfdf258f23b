package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the current commit message.
 */
public interface CommitTextHolder {

    /**
     * Returns the current commit message.
     */
    @NotNull
    CommitMessage getMessage();

    /**
     * Sets the given message.
     */
    void setMessage(@NotNull CommitMessage message, boolean ignoreChanges);
}
