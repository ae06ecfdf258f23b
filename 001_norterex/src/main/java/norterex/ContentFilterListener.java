package norterex;

import java.util.function.Predicate;

/**
 * Sets the shared flag once the content of a changed file matches: for a modified file only its
 * removed and added lines count, for an added or removed file every line does. It is never reset
 * to false.
 */
class ContentFilterListener implements StatusListener
{
  /**
   * A one-element array shared with the caller, which reads the result after the walk.
   */
  final boolean[] changed;
  final Predicate predicate;
  final GitRepository repository;
  final Flag cancellation;

  ContentFilterListener( boolean[] changed, Predicate pattern, GitRepository repository, Flag cancellation )
  {
    this.changed = changed;
    this.predicate = pattern;
    this.repository = repository;
    this.cancellation = cancellation;
  }

  @Override
  public void onStatusEntry( StatusEntry4 statusEntry ) throws GitException
  {
    // Once one file matched, the rest of the walk needs no more reading; only files have content.
    if (changed[0] || statusEntry.getSection() != EntryKind.FILE)
    {
      return;
    }

    Sha1Digest oldBlob = statusEntry.getHeadMove();
    Sha1Digest newBlob = statusEntry.getWorkMove();
    // Both blobs mean a modified file, only the new blob an added file, and only the old blob a
    // removed file. With neither blob, nothing is read.
    if (oldBlob != null && newBlob != null)
    {
      // A plain assignment is enough, because the early return guarantees changed[0] was false
      // here.
      changed[0] = LogGraphFilter.matchesContentDiff( oldBlob, newBlob, predicate, repository );
    }
    else if (newBlob != null)
    {
      changed[0] = LogGraphFilter.matchesFileLines( newBlob, predicate, repository );
    }
    else if (oldBlob != null)
    {
      changed[0] = LogGraphFilter.matchesFileLines( oldBlob, predicate, repository );
    }
  }

  @Override
  public void checkCancelled() throws Cancellation
  {
    // Lets a long tree walk stop between entries when the flag is raised.
    if (cancellation.isRaised())
    {
      throw new Cancellation();
    }
  }
}
