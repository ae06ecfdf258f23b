package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates a references.
 */
public class RefCommand extends PathCommand
{
    
    public RefCommand(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner)
    {
        super(paths, runner);
    }
    
    /**
     * Updates a reference to the given new commit.
     *
     * @param ref reference to replace, usually a fully qualified reference name
     * @param commit the new commit
     * @param message reflog message
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void updateRef(@NotNull CommitRef3 ref, @NotNull Sha1Digest commit, @Nullable String message,
            @NotNull OutputListener listener) throws GitException
    {
        CommandLine cmd = new CommandLine("update-ref");
        if (message != null) {
            cmd.add("-m");
            // The reflog message goes before the ref arguments, as update-ref expects.
            cmd.add(message);
        }
        // Uses the full name, for example "refs/heads/main", so a short name cannot match a tag or
        // other ref by mistake.
        cmd.add(ref.getFullName());
        cmd.add(commit.toHexString());
        run(cmd, listener);
    }
    
    /**
     * Replaces a {@literal ref} with the one pointing to another one, e.g. {@code HEAD}.
     *
     * @param ref reference to replace, usually a fully qualified reference name
     * @param target symbolic reference
     * @param message reflog message
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void updateSymbolicRef(@NotNull CommitRef3 ref, @NotNull CommitRef3 target, @Nullable String message,
            @NotNull OutputListener listener) throws GitException
    {
        CommandLine cmd = new CommandLine("symbolic-ref");
        if (message != null) {
            cmd.add("-m");
            cmd.add(message);
        }
        cmd.add(ref.getFullName());
        // Makes ref point to target by name, not to a commit.
        cmd.add(target.getFullName());
        run(cmd, listener);
    }
    
    /**
     * Deletes a reference.
     *
     * @param ref reference to replace, usually a fully qualified reference name
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void deleteRef(@NotNull CommitRef3 ref, @NotNull OutputListener listener) throws GitException
    {
        CommandLine cmd = new CommandLine("update-ref");
        // "-d" deletes the ref regardless of its current value, since no old value is given.
        cmd.add("-d");
        cmd.add(ref.getFullName());
        run(cmd, listener);
    }
    
}
