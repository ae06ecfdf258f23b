/*
 * Status listener that records in a shared one-element array whether any visited entry's relative
 * path matches a predicate, and throws Cancellation when the flag is raised.
 */
package norterex;

import java.util.function.Predicate;

class FileFilterListener implements StatusListener
{
  final boolean[] changed;
  final Predicate predicate;
  final Flag cancellation;

  FileFilterListener( boolean[] changed, Predicate pattern, Flag cancellation )
  {
    this.changed = changed;
    this.predicate = pattern;
    this.cancellation = cancellation;
  }

  @Override
  public void onStatusEntry( StatusEntry4 statusEntry )
  {
    changed[0] |= predicate.test( statusEntry.getRef().toRelativeString() );
  }

  @Override
  public void checkCancelled() throws Cancellation
  {
    if (cancellation.isRaised())
    {
      throw new Cancellation();
    }
  }
}
