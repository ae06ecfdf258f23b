/*
 * Log task that runs another task inside a refresh session queued on the presenter for its own
 * scope, closing the session afterwards even when the task throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ScopedWalker extends LogTask
{
  final LogTask delegate;
  final LogGraphPresenter store;

  ScopedWalker( LogGraphPresenter store, RepoPaths scope, String description, LogTask delegate )
  {
    super( scope, description );
    this.store = store;
    this.delegate = delegate;
  }

  @Override
  protected void execute( final @NotNull ProgressSink sink, final @NotNull Flag flag ) throws GitException
  {
    try (final ScopedSession session = store.queueRefresh( 0, null, this.getScope(), sink ))
    {
      delegate.execute( session, flag );
    }
  }
}
