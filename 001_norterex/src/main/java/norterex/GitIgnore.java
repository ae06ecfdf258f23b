package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains data on .gitignore and related files to facilitate matching a
 * given path to any of the rules in those files.
 */
public class GitIgnore
{
    private static final Logger2 log = Log.getLogger( "norterex.status.ignore" );
    /**
     * A shared marker list; a rule set holding exactly this instance matches nothing.
     */
    static final List noRules = new ArrayList();

    private final String fileName;
    /**
     * Used as a stack: the global and info/exclude sets sit at the bottom, and .gitignore sets for
     * nested directories are pushed on top.
     */
    private final List rules;

    @NotNull
    protected final Path root;
    protected final boolean ignoreCase;

// ---------------------------------------------------------------------
// Construction
// ---------------------------------------------------------------------

    /**
     * Create GitIgnore object based on the global exclude file and the
     * info/exclude file.  All base paths of the ignore rules are relative to
     * the given project root.
     *
     * @param root project root to resolve relative paths to
     * @param gitDir git administration directory in which info/exclude lives
     * @param globalExclude file containing global exclude rules or null if none
     * @param ignoreCase whether file names are compared case insensitively
     * @return new ignore object
     */
    @NotNull
    public static GitIgnore forRepository( @NotNull Path root, @NotNull Path gitDir, @Nullable Path globalExclude, boolean ignoreCase )
    {
        // Global rules are loaded before info/exclude, so info/exclude sits higher on the stack
        // and is checked first.
        GitIgnore ignore = new GitIgnore( root, ignoreCase );
        ignore.loadRules( globalExclude, IgnoreSource.GLOBAL, ignoreCase );
        ignore.loadRules( gitDir.resolve( "info/exclude" ), IgnoreSource.EXCLUDE, ignoreCase );
        return ignore;
    }

    /**
     * Returns a {@link GitIgnore} object for the sparse checkout file in
     * {@code <gitDir>/info/sparse-checkout} or, if disabled, null.
     */
    @Nullable
    public static GitIgnore forSparseCheckout( @NotNull Path root, @NotNull Path gitDir, boolean isEnabled, boolean ignoreCase )
    {
        if ( !isEnabled )
            return null;

        GitIgnore ignore = new GitIgnore( root, ignoreCase );
        // Sparse-checkout patterns are loaded like exclude rules anchored at the root.
        ignore.loadRules( gitDir.resolve( "info/sparse-checkout" ), IgnoreSource.EXCLUDE, ignoreCase );
        return ignore;
    }

    /**
     * Construct a GitIgnore object to extend for the specified root directory.
     * The project directory structure is normally scanned recursively and each
     * time a new .gitignore file is found, it is added to the tracker using
     * {@link #push(FsPath, boolean)}.
     *
     * @param root root directory of paths used as input
     * @param ignoreCase whether file names are compared case insensitively
     */
    private GitIgnore( @NotNull Path root, boolean ignoreCase )
    {
        this.rules = new ArrayList();
        this.root = root;
        this.ignoreCase = ignoreCase;
        this.fileName = ".gitignore";
    }

// ---------------------------------------------------------------------
// Query
// ---------------------------------------------------------------------

    /**
     * Test whether the specified path is excluded by nearest matching rule
     * at any level.  All rule-sets need be already loaded and pushed at this
     * point.
     *
     * @param path relative project path to test
     * @param isDirectory whether path is treated like a directory by command
     * @return true if the path or one of its ancestors is ignored
     * @throws IOException I/O failure while accessing any of the required files
     */
    public boolean isIgnored( @NotNull FsPath path, boolean isDirectory ) throws IOException
    {
        // Every ancestor is checked, so a path under an ignored directory is reported ignored even
        // when no rule names it directly.
        for ( FsPath p : (List<FsPath>) PathConverter.ancestry( path ) )
        {
            if ( p.isRoot() ) continue;
            boolean equals = p.equals( path );
            // Searches from the most recently pushed set down, so the deepest .gitignore wins; the
            // first set with any match decides for this ancestor.
            for ( int i = rules.size() - 1; i >= 0; i-- )
            {
                RuleSet rule = (RuleSet)rules.get( i );
                // Only the tested path itself can be a file; all its ancestors are matched as
                // directories.
                IgnoreStatus status = matchRule( rule, p, equals && !isDirectory ? false : true, null );
                if ( status == null ) continue;
                if ( status == IgnoreStatus.IGNORED )
                {
                    return true;
                }
                // A negating match stops the search at this level, but deeper ancestors are still
                // checked.
                break;
            }
        }
        return false;
    }

    /**
     * Determines matching rule from the -- unescaped -- relative path the
     * given rule-set.
     *
     * @param rules rule-set to use
     * @param path relative path of the project path to test
     * @param isDirectory true if path is treated like a directory by Git
     * @param holder to store matching ignore rule if one was found
     * @return UNIGNORED if path is unignored, IGNORED if ignored and null if
     *         no rule matches this path
     */
    @Nullable
    public IgnoreStatus matchRule( @NotNull RuleSet rules, @NotNull FsPath path, boolean isDirectory, @Nullable ObjectHolder holder ) throws IOException
    {
        if ( rules.rules == noRules )
        {
            return null;
        }
        String relPath;
        // Paths outside the rule set's base, or equal to it, are not matched by that set.
        FsPath p = path.tryResolve( rules.base );
        if ( p == null || p.isRoot() )
        {
            return null;
        }
        else
        {
            relPath = p.getPathString();
        }

        if ( rules.escapeNames )
        {
            relPath = EscapeUtil.toLowerCase( relPath );
        }

        List<IgnoreRule> ruleList = (List<IgnoreRule>) rules.getRules();
        for ( int i = ruleList.size() - 1; i >= 0; i-- )
        {
            IgnoreRule ignoreRule = ruleList.get( i );
            if ( ignoreRule.matches( relPath, isDirectory ) )
            {
                if ( holder != null )
                {
                    holder.swapValue( ignoreRule );
                }
                // The last matching rule in file order decides here, not the first.
                return ignoreRule.isNegated() ? IgnoreStatus.UNIGNORED : IgnoreStatus.IGNORED;
            }
        }
        return null;
    }

// ---------------------------------------------------------------------
// Modification (dynamic, update after incremental changes)
// ---------------------------------------------------------------------

    /**
     * Clears all rule-sets.  Rule-sets pushed for .gitignore files must have
     * been popped before.
     */
    public void clearRules()
    {
        if ( rules.isEmpty() )
        {
            return;
        }
        // Only the bottom global and exclude sets may remain when clearing; local sets must be
        // popped first.
        Assertions.assertTrue( ((RuleSet)rules.getLast()).source != IgnoreSource.LOCAL );
        rules.clear();
    }

    /**
     * Returns the stack depth to pop to in order to revert rule-sets to
     * get the state at the time of calling this method.
     */
    public final int depth()
    {
        return rules.size();
    }

    /**
     * Push the rule-set found at the given location.
     *
     * @param path relative project path identifying the directory that is
     *             scanned for a .gitignore file
     * @param onlyIfExists whether to push a rule-set only if a .gitignore file
     *             exists at the specified location
     */
    public final void push( @NotNull FsPath path, boolean onlyIfExists )
    {
        // A rule set is pushed even when the file is missing if onlyIfExists is false, so callers
        // can pop by base unconditionally.
        Path file = root.resolve( path.toRelativeString() ).resolve( fileName );
        if ( onlyIfExists && !Files.isRegularFile( file ) )
        {
            return;
        }
        else
        {
            RuleSet rule = newRule( file, path, ignoreCase );
            rules.add( rule );
        }
    }

    /**
     * Pops the last rule-set if it is anchored at the given base location.
     *
     * @param base relative path where the rules to pop are anchored
     */
    public final void pop( @NotNull FsPath base )
    {
        if ( rules.isEmpty() )
        {
            return;
        }

        int i = rules.size() - 1;
        RuleSet rule = (RuleSet)rules.get( i );
        // The top set must be anchored at or under the given base; pop removes it only on an exact
        // match, so an unmatched pop does nothing.
        Assertions.assertTrue( rule.base.isUnderOrSame( base ) );
        if ( base.equals( rule.base ) )
        {
            rules.remove( i );
        }
    }

    /**
     * Return the n'th last added rule-set or null if less sets are pushed.
     *
     * @param n for example, <code>0</code> refers to the last added rule-set
     *          and <code>1</code> to the rule-set before that
     */
    @Nullable
    public final RuleSet ruleAt( int n )
    {
        if ( rules.size() > n )
        {
            // For example, with 3 sets, n = 0 gives index 2 and n = 2 gives index 0.
            return (RuleSet)rules.get( rules.size() - 1 - n );
        }
        return null;
    }

    /**
     * @param file pathname of file to load rule-set from
     * @param base base location for relative pathname evaluations
     */
    private RuleSet newRule( Path file, FsPath base, boolean ignoreCase )
    {
        return new RuleSet( file, base, null, IgnoreSource.LOCAL, ignoreCase );
    }

    /**
     * Add a pre-filled rule-set to the list of tracked rule-sets.
     *
     * @param set pre-filled rule-set
     *
     * @see #newRule(Path, FsPath, boolean)
     */
    private void addRule( RuleSet set )
    {
        rules.add( set );
    }

// ---------------------------------------------------------------------
// Internal
// ---------------------------------------------------------------------

    /**
     * @param file pathname of file to load rule-set from, or null
     * @param source origin of the rules
     */
    private void loadRules( @Nullable Path file, @NotNull IgnoreSource source, boolean ignoreCase )
    {
        // A missing global or info/exclude file adds no rule set, so the depth then depends on
        // which files exist.
        if ( file == null || !Files.isRegularFile( file ) )
        {
            return;
        }
        else
        {
            addRule( new RuleSet( file, FsPath.ROOT, null, source, ignoreCase ) );
        }
    }

    /**
     * Parse rules from given stream.
     *
     * @param stream stream of input data
     * @param ignoreCase if rules should distinguish case for matching
     * @return parsed rules
     * @throws IOException if reading from stream fails
     */
    @NotNull
    private static List parseRules( InputStream stream, boolean ignoreCase ) throws IOException
    {
        List lines = new ArrayList();
        BufferedReader reader = TextReaderFactory.createUtf8Reader( stream );
        try
        {
            String line = reader.readLine();
            while ( line != null )
            {
                try
                {
                    // A line that fails to parse is logged and skipped, so one bad line does not
                    // discard the rest of the file.
                    IgnoreRule rule = IgnoreRule.parse( line, ignoreCase );
                    if ( rule != null )
                    {
                        lines.add( rule );
                    }
                }
                catch ( GitException e )
                {
                    log.warn( e.getMessage() );
                }
                line = reader.readLine();
            }
        }
        finally
        {
            reader.close();
        }

        return lines;
    }

    /**
     * @param file pathname of file to load rule-set from
     * @param ignoreCase whether the rules should distinguish case when matching
     * @return rules found in the file
     * @throws IOException if reading from file fails
     */
    static List readRulesFrom( Path file, boolean ignoreCase ) throws IOException
    {
        InputStream stream = Files.newInputStream( file );
        try
        {
            return parseRules( stream, ignoreCase );
        }
        finally
        {
            stream.close();
        }
    }
}
