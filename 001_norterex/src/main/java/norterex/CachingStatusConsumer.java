package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link StatusVisitor} dedicated to rename detection.
 * <p>
 * It
 * <ul>
 *     <li>caches added, removed, untracked and missing entries and registers them at the {@link StatusRenameDetector}.</li>
 *     <li>passes all other entries on to the implementation.</li>
 * </ul>
 */
public abstract class CachingStatusConsumer implements StatusVisitor
{
	private static final Logger2 LOG = Log.getLogger( "norterex.core.status.rename" );

	/**
	 * Creates and returns a new rename filter consumer which passes the entries it does not cache
	 * to the given {@code wrappedConsumer}.
	 *
	 * @param detector        the rename detector which is fed with the cached files.
	 * @param wrappedConsumer a wrapped status consumer
	 * @return a new status consumer which filters files for rename handling.
	 */
	public static CachingStatusConsumer wrap( StatusRenameDetector detector, StatusVisitor wrappedConsumer )
	{
		return new DelegatingStatusConsumer( detector, wrappedConsumer );
	}

	private final StatusRenameDetector detector;

	// maps the cached rename entries to their status
	private final Map statusByEntry;
	private final List addedFiles;
	private final List untrackedFiles;
	private final List removedFiles;
	private final List missingFiles;

	/**
	 * Creates a new detailed status consumer with internal storage for the cached files.
	 *
	 * @param detector the rename detector which will receive the status entries of the cached files
	 *                 (optional).
	 */
	protected CachingStatusConsumer( @Nullable StatusRenameDetector detector )
	{
		this.detector = detector;
		this.statusByEntry = new HashMap();
		this.addedFiles = new ArrayList();
		this.untrackedFiles = new ArrayList();
		this.removedFiles = new ArrayList();
		this.missingFiles = new ArrayList();
	}

	/**
	 * Accepts a detailed status of a git item and either caches it for rename detection
	 * or passes it on.
	 *
	 * @param j a detailed status of a git item.
	 */
	@Override
	public final void onEntryStatus( @NotNull DetailedStatus j )
	{
		// Without a detector nothing is cached and every entry goes straight to processFile.
		if ( this.detector == null )
		{
			this.processFile( j );
			return;
		}

		IndexNode p = j.getIndexStatus();
		IndexStatus q = p != null ? p.getType() : null;
		// Index status is checked first, so an ADDED or REMOVED index entry is cached under that
		// kind whatever the working tree says.
		WorkTreeFileStatus w = j.getWorkingTreeStatus().getType();

		FsPath ww = j.getPath();
		FsPath ww1 = j.getOldPath();
		if ( q == IndexStatus.ADDED )
		{
			LOG.debug( () -> "Caching ADDED file " + ww1 );

			this.addedFiles.add( j );
			this.cacheEntry( j, RenameCandidate.create( ww, ww1, StatusKind.added, p ) );
		}
		else if ( q == IndexStatus.REMOVED )
		{
			LOG.debug( () -> "Caching REMOVED file " + ww1 );

			this.removedFiles.add( j );
			this.cacheEntry( j, RenameCandidate.create( ww, ww1, StatusKind.removed, p ) );
		}
		else if ( w == WorkTreeFileStatus.UNTRACKED && this.detector.isEnabled() )
		{
			LOG.debug( () -> "Caching UNRACKED file " + ww1 );

			this.untrackedFiles.add( j );
			this.cacheEntry( j, RenameCandidate.createUntracked( ww, j.getFileSize() ) );
		}
		else if ( w == WorkTreeFileStatus.MISSING && this.detector.isEnabled() )
		{
			LOG.debug( () -> "Caching MISSING file " + ww1 );

			this.missingFiles.add( j );
			// A missing file has to have an index node because its content comes from the index
			// stage.
			this.cacheEntry( j, RenameCandidate.createMissing( ww, ww1, Assertions.requireNotNull( p ) ) );
		}
		else
		{
			this.processFile( j );
		}
	}

	@Override
	public final void onFileChange( @NotNull PathStatus g, @NotNull ChangeType xj )
	{
		this.processNotification( g, xj );
	}

	@Override
	public final void onContentState( @NotNull GitStatusEntry t )
	{
		this.processEvent( t );
	}

	@Override
	public final boolean isCancelled()
	{
		// Cancellation is delegated to isActive, so a true result from isActive means cancelled.
		return this.isActive();
	}

	/**
	 * Returns the map from each cached RenameCandidate to the status it came from, used to fall back
	 * to delete and add for undetected moves.
	 */
	public final Map getDetector()
	{
		return this.statusByEntry;
	}

	public final List getAddedFiles()
	{
		return this.addedFiles;
	}

	public final List getUntrackedFiles()
	{
		return this.untrackedFiles;
	}

	public final List getRemovedFiles()
	{
		return this.removedFiles;
	}

	public final List getMissingFiles()
	{
		return this.missingFiles;
	}

	protected abstract void processFile( DetailedStatus detailedStatus );

	protected abstract void processNotification( @NotNull PathStatus pathStatus, @NotNull ChangeType changeType );

	protected abstract void processEvent( @NotNull GitStatusEntry event );

	protected abstract boolean isActive();

	private void cacheEntry( DetailedStatus status, RenameCandidate entry )
	{
		// The detector is registered first so a duplicate throws before the entry is recorded in
		// the map.
		Assertions.requireNotNull( this.detector ).addEntry( entry );
		this.statusByEntry.put( entry, status );
	}
}
