/*
 * Adapts a plain StatusVisitor to the caching consumer: entries the base class does not cache,
 * plus every file-change and content-state event, are forwarded unchanged to the wrapped visitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DelegatingStatusConsumer extends CachingStatusConsumer
{
	final StatusVisitor delegate;

	DelegatingStatusConsumer( StatusRenameDetector detector, StatusVisitor delegate )
	{
		super( detector );
		this.delegate = delegate;
	}

	@Override
	protected void processFile( DetailedStatus detailedStatus )
	{
		this.delegate.onEntryStatus( detailedStatus );
	}

	@Override
	protected void processNotification( @NotNull PathStatus pathStatus, @NotNull ChangeType changeType )
	{
		this.delegate.onFileChange( pathStatus, changeType );
	}

	@Override
	protected void processEvent( @NotNull GitStatusEntry event )
	{
		this.delegate.onContentState( event );
	}

	@Override
	protected boolean isActive()
	{
		// The base class's isCancelled returns this, so cancellation follows the delegate.
		return this.delegate.isCancelled();
	}
}
