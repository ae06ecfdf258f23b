/*
 * Lists what an editor needs from its host: a CommandResult lookup for an operation source, which
 * may return null, the repository client factory, adding and removing change listeners, and an
 * EdtExecutor. Adding takes a CommandOperation, while removing takes a RepositoryListEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EditorHost {

    @Nullable
    public CommandResult findItem(
            OperationSource newCommit
                                 );

    @NotNull
    public RepositoryClientFactory getRepository();

    public void addChangeListener(
            @NotNull CommandOperation newTask
                                 );

    public void removeChangeListener(
            @NotNull RepositoryListEntry previouslyAdded
                                    );

    EdtExecutor getEdtExecutor();

} // interface EditorHost
