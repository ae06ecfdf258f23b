/*
 * Represents a configuration file on disk and resolves include names relative to it. Children
 * created by resolveChild share the root's baseDir and seen set, and getInclude returns such a
 * child, or null when no regular file exists at the resolved path.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileSource implements ConfigFile
{
    private final Path file;
    private final Path baseDir;

    // Shared by all sources resolved from the same root file; starts with the root path.
    private final Set<Path> seen;

    /**
     * The seen set starts with the root path and is handed to every child created from this
     * source.
     */
    public static FileSource create(@NotNull Path path, @NotNull Path baseDir)
    {
        Set<Path> seen = new HashSet<>();
        seen.add(path);
        return new FileSource(path, baseDir, seen);
    }

    /**
     * A name starting with "~/" resolves against baseDir, e.g. "~/x.cfg" with baseDir /home/u
     * gives /home/u/x.cfg; any other name resolves against the including file's directory, e.g.
     * "inc/y.cfg" from /etc/a/main.cfg gives /etc/a/inc/y.cfg.
     */
    public static @Nullable Path resolveFile(@NotNull String childName,
                                             @NotNull Path file,
                                             @NotNull Path baseDir)
    {
        Path baseDir2 = file.getParent();
        Path file2 = childName.startsWith("~/") ? baseDir.resolve(childName.substring(2)) : baseDir2.resolve(childName);
        return Files.isRegularFile(file2) ?  file2 : null;
    }

    private FileSource(@NotNull Path file, @NotNull Path baseDir, @NotNull Set<Path> seen)
    {
        this.file = file;
        this.baseDir = baseDir;
        this.seen = seen;
    }

    @Override
    public @NotNull String getName()
    {
        return file.toString();
    }

    @Override
    public @NotNull InputStream open() throws IOException
    {
        return Files.newInputStream(file);
    }

    public @Nullable FileSource resolveChild(@NotNull String childName, int flags)
    {
        Path p = resolveFile(childName, file, baseDir);
        return p == null ? null : new FileSource(p, baseDir, seen);
    }

    @Override
    public @Nullable IncludeCondition getCondition(@NotNull String childName, int flags) throws SourceException
    {
        return IncludeCondition.create(childName, file, baseDir);
    }

    @Override
    public @Nullable ConfigFile getInclude(@NotNull String childName, int flags)
    {
        return resolveChild(childName, flags);
    }
}
