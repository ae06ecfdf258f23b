package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes an existing tag.
 */
public class TagDeleteCommand extends RepoCommand
{
    
    public TagDeleteCommand(@NotNull Path path, @NotNull GitCommandRunner runner)
    {
        super(path, runner);
    }
    
    /**
     * Deletes a pre-existing tag.
     *
     * @param name tag name, e.g. v1.0.1
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void deleteTag(@NotNull String name, @NotNull OutputListener listener) throws GitException
    {
        // Only the local tag is deleted; the name is passed unchanged.
        run(CommandLine.create("tag", "-d", name), listener);
    }
    
}
