package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ignore rules of one file (a .gitignore, info/exclude or the global excludes file), anchored
 * at a base directory. The rules are read from the file on first use; a missing file has no rules.
 */
public final class RuleSet
{
    @NotNull
    final Path file;
    @NotNull
    final FsPath base;
    @NotNull
    final IgnoreSource source;
    /**
     * Paths are lower-cased before matching, like the patterns of a case-insensitive set.
     */
    final boolean escapeNames;
    @Nullable
    List rules;

    /**
     * @param rules the rules, or null to read them from file on first use
     */
    RuleSet( @NotNull Path file, @NotNull FsPath base, @Nullable List rules, @NotNull IgnoreSource source, boolean ignoreCase )
    {
        this.file = file;
        this.base = base;
        this.rules = rules;
        this.source = source;
        this.escapeNames = ignoreCase;
    }

    @NotNull
    List getRules() throws IOException
    {
        // Read at most once. A missing or non-regular file caches the shared empty rules and is
        // not checked again, even if the file appears later.
        if ( rules == null )
        {
            // If reading throws, rules stays null and the next call tries again.
            rules = Files.isRegularFile( file ) ? GitIgnore.readRulesFrom( file, escapeNames ) : GitIgnore.noRules;
        }
        return rules;
    }

    @NotNull
    public Path getFile()
    {
        return file;
    }

    @NotNull
    public IgnoreSource getSource()
    {
        return source;
    }

    /**
     * The directory that the rules' paths are relative to.
     */
    @NotNull
    public FsPath getDirectory()
    {
        return base;
    }
}
