package norterex;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text filter of a {@link LogGraphFilter} as it was when typed: a commit matches when any of
 * the enabled fields (author, committer, message, ref, id, file, content) matches the pattern,
 * inverted for a negated filter.
 */
final class ActiveFilter implements RebaseStrategy
{
  final LogGraphFilter owner;
  @NotNull final String text;
  @NotNull final Predicate predicate;
  @NotNull final Set selectedKeys;
  @NotNull final Map options;
  final boolean refresh;
  final boolean negate;

  ActiveFilter( @NotNull LogGraphFilter owner, @NotNull String text, @NotNull Predicate predicate, @NotNull Set selectedKeys, @NotNull Map options, boolean refresh, boolean negate )
  {
    this.owner = owner;
    this.text = text;
    this.predicate = predicate;
    this.selectedKeys = selectedKeys;
    this.options = options;
    this.refresh = refresh;
    this.negate = negate;
  }

  /**
   * Equal options mean an equal filter: the text, negation, enabled fields and the refresh flag
   * take part.
   */
  @Override
  @NotNull
  public ConfigEntry getOptions()
  {
    return new ConfigEntry( text, negate, options, LogGraphFilter.formatMap( options ), refresh, false );
  }

  @Override
  public boolean isApplicable( @NotNull CommitNode head, @NotNull MultiMap branchRefs, @NotNull GitRepository repository, Flag cancelled ) throws GitException
  {
    return matches( head, branchRefs, repository, cancelled ) != negate;
  }

  /**
   * The cheap fields are tested first; file names and contents need the repository.
   */
  private boolean matches( @NotNull CommitNode commit, @NotNull MultiMap branchRefs, @NotNull GitRepository repository, Flag cancelled ) throws GitException
  {
    if (isSet( "author" ) && LogGraphFilter.matchesAny( commit.getAuthorName(), commit.getAuthorEmail(), predicate ))
    {
      return true;
    }
    if (isSet( "committer" ) && LogGraphFilter.matchesAny( commit.getCommitterName(), commit.getCommitterEmail(), predicate ))
    {
      return true;
    }
    Commit2 info = commit.getInfo();
    if (isSet( "message" ) && info != null && FilterBarController.matches( info.getMessage(), predicate ))
    {
      return true;
    }
    Sha1Digest id = commit.getCommitId();
    if (id == null)
    {
      return false;
    }
    if (isSet( "ref" ) && LogGraphFilter.anyMatch( (Set<CommitRef3>)branchRefs.get( id ), predicate ))
    {
      return true;
    }
    if (isSet( "id" ) && predicate.test( id.toHexString() ))
    {
      return true;
    }
    if (isSet( "file" ) && LogGraphFilter.filterFiles( commit, repository, predicate, null, cancelled ))
    {
      return true;
    }
    return isSet( "content" ) && LogGraphFilter.filterContents( commit, repository, predicate, null, cancelled );
  }

  private boolean isSet( @NotNull String key )
  {
    return Boolean.TRUE.equals( options.get( key ) );
  }

  /**
   * The text filter is applied while visiting, so it needs no separate operation.
   */
  @Override
  @Nullable
  public RebaseOperation createOperation( GitRepository repository )
  {
    return null;
  }

  @Override
  public CommitVisitor createGraph( CommitNodeCopier node, RefMatcher probe, CommitConsumer consumer )
  {
    return owner.createGraph( node, probe, consumer );
  }

  @Override
  public String toString()
  {
    return (negate ? "!" : "") + text + " " + options;
  }
}
