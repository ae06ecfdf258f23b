/*
 * Gets and sets a commit message, with a keep-focus flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextHolder {
    @NotNull CommitMessage getText();
    void setText(@NotNull CommitMessage text, boolean keepFocus);
}
