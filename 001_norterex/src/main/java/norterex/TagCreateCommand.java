package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a new tag.
 */
public class TagCreateCommand extends RepoCommand
{
    
    private final TempPathProvider writeTagCache;
    
    public TagCreateCommand(@NotNull Path path, @NotNull GitCommandRunner runner, @NotNull TempPathProvider writeTagCache)
    {
        super(path, runner);
        this.writeTagCache = writeTagCache;
    }
    
    /**
     * Creates or replaces a tag.
     *
     * @param name tag name, e.g. v1.0.1
     * @param ref start reference, commit-ish, or {@code null}
     * @param force overwrite pre-existing tag
     * @param sign sign the tag (requires tag message)
     * @param message tag message, {@code null} creates a lightweight tag
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void createTag(@NotNull String name, @Nullable NamedRef2 ref, boolean force, @Nullable Boolean sign, @Nullable String message,
            @NotNull OutputListener listener) throws GitException
    {
        // The message is passed via a file, so multi-line text and quotes need no shell escaping;
        // a null message means a lightweight tag.
        Path messageFile = (message != null) ? CommitCommand.writeMessageFile(message, writeTagCache) : null;
        
        CommandLine cmd = new CommandLine("tag");
        if (force) {
            cmd.add("-f");
        }
        if (messageFile != null) {
            cmd.add("-F");
            cmd.add(PathUtils.getAbsolutePath(messageFile));
            // sign as requested (null == use default)
            if (Boolean.TRUE.equals(sign)) {
                // Signing needs an annotated tag, so "--sign" is only added when there is a
                // message; null sign keeps Git's default.
                cmd.add("--sign");
            }
        } else {
            // force lean tags if explicitly requested
            if (Boolean.FALSE.equals(sign)) {
                // With no message, only an explicit false adds "--no-sign", which stops a
                // configured default from forcing a signed tag.
                cmd.add("--no-sign");
            }
        }
        cmd.add(name);
        if (ref != null) { cmd.add(ref.getName()); }
        // The temporary message file is deleted even if the tag command fails.
        try {
            run(cmd, listener);
        } finally {
            if (messageFile != null) {
                CommitCommand.deleteMessageFile(messageFile);
            }
        }
    }
    
}
