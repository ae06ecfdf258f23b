/*
 * Turns the Log filter bar's text and search options into an active filter and a graph visitor,
 * and tests commits by changed paths, blob contents, refs and people. filterChanged skips repeats,
 * parses the text with a leading '!' meaning negation, builds the predicate, records an
 * ActiveFilter and notifies registered listeners. createGraph picks a merge-keeping topological
 * processor or a plain matching visitor from the alwaysIncludeMerges state. The static helpers
 * walk a commit's diff against its first parent or scan blob lines, and report whether the
 * predicate matched anything.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filter for the log graph.
 */
public class LogGraphFilter implements RefGraphFactory, FilterListener
{
  static final Logger2 filterLog = Log.getLogger( "norterex.log.graph.filter" );

  /**
   * Decodes lines in matchesRange and names the encoding passed to the content diff.
   */
  private final static Charset CHARSET = StandardCharsets.UTF_8;

  private static final BooleanProperty alwaysIncludeMergesProperty = new AlwaysIncludeMergesProperty();
  private static final BooleanProperty persistFileNameProperty = new PersistFileNameProperty();

  /**
   * Notified in registration order by fireChanged; entries are cast to LogFilterListener on use.
   */
  private final List listeners;
  /**
   * Search option store whose options map also feeds the repeat check in filterChanged.
   */
  private final PersistentSearchOptions context;

  @Nullable
  private String filterText;
  private boolean ignoreCaseFlag;
  /**
   * formatMap output from the last applied change; a differing string forces a rebuild even with
   * the same text and case.
   */
  private String lastRefs;
  /**
   * Null means no filter, which isFilterEmpty reports.
   */
  @Nullable
  private Predicate pattern;
  private boolean alwaysIncludeMerges;
  @Nullable
  private ActiveFilter activeFilter;

  /**
   * Walks the commit's diff against its first parent, or against no parent for a root commit, and
   * returns whether any changed path matched; defaultIfStale and the walk are both handed to
   * runWithTreeCheck, and the flag lets the walk be cancelled.
   */
  public static boolean filterFiles( final @NotNull CommitNode commit, final @NotNull GitRepository repository, final @NotNull Predicate pattern, final @Nullable Boolean defaultIfStale, final @NotNull Flag flag ) throws GitException
  {
    // One-element array so the listener and the lambda share a mutable result.
    final boolean[] changed = {false};
    final FileFilterListener fiter = new FileFilterListener( changed, pattern, flag );
    return (Boolean)GitRepository.runWithTreeCheck( repository, "the file-filter", defaultIfStale,
      ( GitRepository repository1 ) ->
      {
        CommitDiffWalker walker = new CommitDiffWalker( repository1, false, false, false );
        // Commit info must be loaded; a null info fails the assertion.
        List<Sha1Digest> parentIds = Assertions.requireNotNull( commit.getInfo() ).getParents();
        // For a merge with parents A and B only the diff against A is walked.
        walker.walkAll( parentIds.size()>0 ? parentIds.subList( 0, 1 ) : Collections.emptyList(), Assertions.requireNotNull( commit.getCommitId() ), fiter );
        return changed[0];
      }
    );
  }

  /**
   * Same first-parent walk as filterFiles, with a ContentFilterListener, which also gets the
   * repository, writing into the shared result array.
   */
  public static boolean filterContents( final @NotNull CommitNode commit, final @NotNull GitRepository repository, final @NotNull Predicate pattern, final @Nullable Boolean defaultIfStale, final @NotNull Flag flag ) throws GitException
  {
    final boolean[] changed = {false};
    final ContentFilterListener fiter = new ContentFilterListener( changed, pattern, repository, flag );

    return (Boolean)GitRepository.runWithTreeCheck( repository, "the file content-filter", defaultIfStale,
      ( GitRepository repository1 ) ->
      {
        CommitDiffWalker walker = new CommitDiffWalker( repository1, false, false, false );
        Sha1Digest commitId = Assertions.requireNotNull( commit.getCommitId() );
        List<Sha1Digest> parentIds = Assertions.requireNotNull( commit.getInfo() ).getParents();
        walker.walkAll( parentIds.size()>0 ? parentIds.subList( 0, 1 ) : Collections.emptyList(), commitId, fiter );
        return changed[0];
      }
    );
  }

  public LogGraphFilter( final @NotNull PersistentSearchOptions context, final boolean alwaysIncludeMerges )
  {
    this.context = context;

    listeners = new ArrayList<>();
    // Default search options are registered on the context before any filter exists.
    registerDefaults( context );

    this.alwaysIncludeMerges = alwaysIncludeMerges;
  }

  @Override
  public CommitVisitor createGraph( CommitNodeCopier commitFactory2, RefMatcher refMatcher, CommitConsumer graph )
  {
    if (alwaysIncludeMerges)
    {
      // The property value goes to TopoFilterProcessor; with alwaysIncludeMerges off the plain
      // matching visitor is used instead.
      return new TopoFilterProcessor(commitFactory2, graph, refMatcher, alwaysIncludeMergesProperty.getValueSynchronized(), false );
    }
    else
    {
      return new MatchingVisitor( commitFactory2, graph, refMatcher );
    }
  }

  @Override
  public final void filterChanged( @Nullable final String text, final boolean ignoreCase, final boolean isRegexFilter )
  {
    // Null text with no prior filter returns before the options are even formatted.
    if (text==null && filterText==null)
    {
      return;
    }

    String refs = formatMap( context.getOptions() );
    // Same text, case flag and formatted options mean nothing to rebuild, and listeners are not
    // notified.
    if (Objects.equals( text, filterText ) && ignoreCase==ignoreCaseFlag && Objects.equals( lastRefs, refs ))
    {
      return;
    }

    // Stored before parsing, so the next identical call is skipped.
    filterText = text;
    ignoreCaseFlag = ignoreCase;
    lastRefs = refs;

    boolean negate = false;
    if (text!=null)
    {
      // ignoreCase only decides which pattern factory is wrapped.
      PatternFactory factory = new ForwardingPatternFactory( ignoreCase ? new RegexPatternFactory( null ) : SearchPatterns.DEFAULT );

      String trimmedFilterText = StringUtils.trimChars( text, " ", "" );
      // After trimming, a leading '!' marks the filter negated and is dropped, so '!fix' builds a
      // pattern for 'fix'.
      if (trimmedFilterText.startsWith( "!" ))
      {
        negate = true;
        trimmedFilterText = trimmedFilterText.substring( 1 );
      }
      pattern = factory.createPattern( trimmedFilterText );
    }
    else
    {
      pattern = null;
    }

    // The stored text is passed on; isRegexFilter only travels to the listeners.
    createFilter( filterText, pattern, negate, context );
    fireChanged( isRegexFilter );
  }

  /**
   * Null whenever the last change had no text or no pattern.
   */
  @Nullable
  public RebaseStrategy getActiveFilter() { return activeFilter; }

  public boolean isAlwaysIncludeMerges()
  {
    return alwaysIncludeMerges;
  }

  public void setAlwaysIncludeMerges( final boolean alwaysIncludeMerges )
  {
    // An unchanged value sends no notification.
    if (alwaysIncludeMerges==this.alwaysIncludeMerges)
    {
      return;
    }

    this.alwaysIncludeMerges = alwaysIncludeMerges;
    fireChanged( true );
  }

  public void refreshFilter()
  {
    if (activeFilter!=null)
    {
      // Rebuilds the active filter with the same text, predicate, keys, options and negation but
      // the boolean argument true; listeners are notified even when there is no filter.
      activeFilter = new ActiveFilter( this, activeFilter.text, activeFilter.predicate, activeFilter.selectedKeys, activeFilter.options, true, activeFilter.negate );
    }
    fireChanged( true );
  }

  public boolean isFilterEmpty()
  {
    return pattern==null;
  }

  /**
   * Duplicates are not rejected, so a listener added twice is notified twice.
   */
  public final void addListener( final @NotNull LogFilterListener l )
  {
    listeners.add( l );
  }

  public final void onUpdate()
  {

  }

  public PersistentSearchOptions getRepository()
  {
    return context;
  }

  /**
   * Calls each listener in list order with the flag given.
   */
  protected final void fireChanged( boolean hasActiveItemChanged)
  {
    for( Object listener : listeners )
    {
      ((LogFilterListener)listener).fireChanged(hasActiveItemChanged);
    }
  }

  private void registerDefaults( PersistentSearchOptions persistentContext )
  {
    // The two booleans after each key are true for these five options, false for content, and for
    // file the first is false while the second follows PersistFileNameProperty.
    persistentContext.putOption("author", true, true);
    persistentContext.putOption("committer", true, true);
    persistentContext.putOption("message", true, true);
    persistentContext.putOption("ref", true, true);
    persistentContext.putOption("id", true, true);
    persistentContext.putOption("file", false, persistFileNameProperty.getValueSynchronized());
    persistentContext.putOption("content", false, false);
  }

  private void createFilter( @Nullable final String text, @Nullable final Predicate pattern, boolean negate, @NotNull PersistentSearchOptions context )
  {
    // Either null clears the active filter; otherwise it is built from the context's current
    // selected keys and options.
    if (pattern==null || text==null)
    {
      activeFilter = null;
    }
    else
    {
      activeFilter = new ActiveFilter( this, text, pattern, context.getSelectedKeys(), context.getOptions(), false, negate );
    }
  }

  /**
   * Tests each ref's full name and stops at the first match; an empty set gives false.
   */
  static boolean anyMatch( @NotNull final Set<CommitRef3> refs, final @NotNull Predicate predicate )
  {
    if (refs.isEmpty())
    {
      return false;
    }

    for( CommitRef3 ref : refs )
    {
      if (predicate.test( ref.getFullName() ))
      {
        return true;
      }
    }

    return false;
  }

  static boolean matchesAny( @Nullable final String name, @Nullable final String email, final @NotNull Predicate predicate )
  {
    // True if the name matches or, failing that, the email; FilterBarController.matches decides
    // how null is treated.
    return FilterBarController.matches( name, predicate ) || FilterBarController.matches( email, predicate );
  }

  static boolean matchesFileLines( final @NotNull Sha1Digest blob, final @NotNull Predicate pattern, final @NotNull GitRepository repository ) throws GitException
  {
    // Binary blobs never match; text blobs are read as UTF-8 line by line, stopping at the first
    // matching line.
    if (GitRepository.isBinaryBlob( blob, repository ))
    {
      return false;
    }
    else
    {
      return (Boolean)GitRepository.readBlobNonNull( repository, blob, ContentStreamSource.fromReader(stream ->
      {
        BufferedReader reader = new BufferedReader( new InputStreamReader( stream, StandardCharsets.UTF_8 ) );

        String line = reader.readLine();
        while (line!=null)
        {
          if (pattern.test( line ))
          {
            return true;
          }

          line = reader.readLine();
        }

        return false;
      } ) );
    }
  }

  static boolean matchesContentDiff( final @NotNull Sha1Digest oldBlob, final @NotNull Sha1Digest newBlob, final @NotNull Predicate pattern, final @NotNull GitRepository repository ) throws GitException
  {
    // Reads the old blob and, nested inside, the new one, then returns the flag handed to
    // ContentDiffMatcher; the diff text goes to a throwaway in-memory writer.
    return (Boolean)GitRepository.readBlobNonNull( repository, oldBlob, stream ->
      GitRepository.readBlobNonNull( repository,newBlob, ContentStreamSource.fromReader(newStream ->
      {
        boolean[] matches = {false};
        ContentDiffMatcher diff = new ContentDiffMatcher( new HashMap<>(), matches, pattern );
        diff.compare( stream, newStream, CHARSET.name(), new OutputStreamWriter( new ByteArrayOutputStream(), StandardCharsets.UTF_8 ) );
        return matches[0];
      }))
    );
  }

  static boolean matchesRange( LineList lines, int startLine, int endLine, Predicate pattern)
  {
    for( int lineNo = startLine; lineNo<=endLine; lineNo++ )
    {
      Line line = lines.get( lineNo );
      if (pattern.test( new String( line.getBytes(), CHARSET ) ))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Joins key=value pairs with no separator, keys in the order sortedNaturalCopy gives; {a=true,
   * b=false} in that order gives 'a=trueb=false'.
   */
  static String formatMap( final Map<String, Object> map )
  {
    StringBuilder refs = new StringBuilder();
    for( String key : CollectionUtils.sortedNaturalCopy( map.keySet() ) )
    {
      refs.append( key ).append( "=" ).append( map.get( key ) );
    }
    return refs.toString();
  }
}
