/*
 * Creates a GitLabMergeRequestApi for a project id, possibly failing with GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NoteFactoryProvider {
    GitLabMergeRequestApi createNoteFactory(@NotNull GitLabProjectId repository) throws GitException;
}
