package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to handle rename detection. The user is expected to feed {@link RenameCandidate} information
 * to the detector, which will try to find the moved files.
 * <p>
 * Note: For undetected moves, you are expected to fallback to notification created by a delete + add entry.
 * This is handled automatically via {@link CachingStatusConsumer}, if that one is used.
 *
 * @see CachingStatusConsumer
 */
public class StatusRenameDetector
{
	private static final Logger2 LOG = Log.getLogger( "norterex.status.rename" );

	/**
	 * Expensive consistency checks in addEntry are off unless this system property or the
	 * expensive-check debug flag turns them on.
	 */
	private static final boolean assertionsEnabled =
		SystemProperties.getBoolean( "renameDetection.status.assertions", DebugFlags.isExpensiveCheckEnabled() );

	/**
	 * Supplies the pre-detection limit for the short constructor, which also fixes the rename
	 * limit at 1000000.
	 */
	private static final IntegerProperty detectionLimitProp = new UntrackedMissingLimitProp();

	private final int preDetectionLimit;
	private final GitRepository repository;
	private final Cancellable hashOptions;
	@NotNull
	private final DetailsAppender detailsAppender;
	private final int renameLimit;

	private final List addedEntries;
	private final List untrackedEntries;
	private final List removedEntries;
	private final List missingEntries;
	private final Set seenWorkItems;

	@Nullable
	private final StatusScanner2 contentStore;
	private final int exactDetectionLimit;

	/**
	 * Constructor
	 *
	 * @param exactDetectionLimit the maximum number of untracked / missing files which are processed by the period
	 *                            rename detection of this class
	 * @param repository          the repository for which status entries are processed
	 * @param contentStore        access to historic version of the repository content (optional). If present, untracked
	 *                            / missing pairs are processed by a simple hash-based algorithm. The number of files
	 *                            processed by the period rename detection are reduced by the input limit specified by
	 *                            the {@code exactDetectionLimit}.
	 * @param hashOptions         handling cancellation
	 */
	public StatusRenameDetector( int exactDetectionLimit,
	                        @NotNull GitRepository repository,
	                        @Nullable StatusScanner2 contentStore,
	                        @NotNull Cancellable hashOptions,
	                        @NotNull DetailsAppender detailsAppender )
	{
		this( exactDetectionLimit, detectionLimitProp.getValue(), repository, contentStore, hashOptions, detailsAppender, 1000000 );
	}

	/**
	 * Constructor
	 *
	 * @param exactDetectionLimit the maximum number of untracked / missing files which are processed by the period
	 *                            rename detection of this class
	 * @param preDetectionLimit   the maximum number of untracked / missing files which are processed by the simple
	 *                            hash based renaming detection before {@code exactDetectionLimit} is applied
	 * @param repository          the repository for which status entries are processed
	 * @param contentStore        access to historic version of the repository content (optional). If present, untracked
	 *                            / missing pairs are processed by a simple hash-based algorithm. The number of files
	 *                            processed by the period rename detection are reduced by the input limit specified by
	 *                            the {@code exactDetectionLimit}.
	 * @param hashOptions         handling cancellation
	 * @param renameLimit         the limit passed to the rename matcher
	 */
	public StatusRenameDetector( int exactDetectionLimit,
	                        int preDetectionLimit,
	                        @NotNull GitRepository repository,
	                        @Nullable StatusScanner2 contentStore,
	                        @NotNull Cancellable hashOptions,
	                        @NotNull DetailsAppender detailsAppender,
	                        int renameLimit )
	{
		this.exactDetectionLimit = exactDetectionLimit;
		this.preDetectionLimit = preDetectionLimit;
		this.repository = repository;
		this.contentStore = contentStore;
		this.hashOptions = hashOptions;
		this.detailsAppender = detailsAppender;
		this.renameLimit = renameLimit;

		this.addedEntries = new ArrayList<>();
		this.untrackedEntries = new ArrayList<>();
		this.removedEntries = new ArrayList<>();
		this.missingEntries = new ArrayList<>();
		this.seenWorkItems = new HashSet<>();
	}

	/**
	 * @return the repository passed in the constructor
	 */
	public GitRepository getRepository()
	{
		return this.repository;
	}

	/**
	 * @return true if this rename detector will detect renames; false if it never will.
	 */
	public boolean isEnabled()
	{
		// A limit of zero disables detection, and CachingStatusConsumer then stops caching
		// untracked and missing files.
		return this.exactDetectionLimit > 0;
	}

	/**
	 * Registers a new status entry to this detector.
	 *
	 * @param x the status entry to register
	 */
	public void addEntry( RenameCandidate x )
	{
		// conflicts are not handled by the rename detection
		if ( x.getAttributes() == IndexStatus.CONFLICTED )
		{
			return;
		}

		// a work item may only be registered once
		FsPath ww = x.getBefore();
		// Duplicates are keyed by the before path across all four kinds, so a path registered as
		// both missing and untracked throws here.
		if ( !this.seenWorkItems.add( ww ) )
		{
			String duplicate = x.getKind().getLabel();
			throwDuplicateReport( duplicate, ww.getPathString(), null );
		}

		if ( assertionsEnabled )
		{
			Assertions.assertTrue( !this.addedEntries.contains( x ) );
			Assertions.assertTrue( !this.untrackedEntries.contains( x ) );
			Assertions.assertTrue( !this.removedEntries.contains( x ) );
			Assertions.assertTrue( !this.missingEntries.contains( x ) );
		}

		// Kinds other than the four handled here are recorded as seen but take no part in
		// detection.
		StatusKind y = x.getKind();
		if ( y == StatusKind.added )
		{
			this.addedEntries.add( x );
		}
		else if ( y == StatusKind.untracked )
		{
			this.untrackedEntries.add( x );
		}
		else if ( y == StatusKind.removed )
		{
			this.removedEntries.add( x );
		}
		else if ( y == StatusKind.missing )
		{
			this.missingEntries.add( x );
		}
	}

	/**
	 * Runs the rename detection.
	 *
	 * @param handler the handler for all detected rename pairs
	 * @return timing information for all searches/parts.
	 */
	public RenameTimings detectRenames( RenameHandler handler ) throws GitException
	{
		return runDetection( handler );
	}

	/**
	 * Always throws; the message dumps the cached entries, the index, the HEAD tree and the
	 * config, so a duplicate can be diagnosed from the report alone.
	 */
	private void throwDuplicateReport( String label, String duplicate, @Nullable ScanResult scan )
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "ADDED:\n" );
		for ( RenameCandidate x : ( List<RenameCandidate> ) this.addedEntries )
		{
			builder.append( x.getBefore() );
			builder.append( "\t" );
			builder.append( x.getAfter() );
			builder.append( "\n" );
		}
		builder.append( "REMOVED:\n" );
		for ( RenameCandidate x : ( List<RenameCandidate> ) this.removedEntries )
		{
			builder.append( x.getBefore() );
			builder.append( "\t" );
			builder.append( x.getAfter() );
			builder.append( "\n" );
		}
		builder.append( "UNTRACKED:\n" );
		for ( RenameCandidate x : ( List<RenameCandidate> ) this.untrackedEntries )
		{
			builder.append( x.getBefore() );
			builder.append( "\t" );
			builder.append( x.getAfter() );
			builder.append( "\n" );
		}
		builder.append( "MISSING:\n" );
		for ( RenameCandidate x : ( List<RenameCandidate> ) this.missingEntries )
		{
			builder.append( x.getBefore() );
			builder.append( "\t" );
			builder.append( x.getAfter() );
			builder.append( "\n" );
		}
		builder.append( "DUPLICATE:\n" );
		builder.append( duplicate );
		builder.append( "\n" );
		if ( scan != null )
		{
			builder.append( "SCANNED:\n" );
			for ( SubmoduleRef ref : scan.getRefs() )
			{
				builder.append( ref );
				builder.append( "\n" );
			}
		}

		builder.append( "INDEX:\n" );
		// Each diagnostic section catches its own failure so one unreadable source does not hide
		// the others.
		try
		{
			DirCacheParser.parseFile(
				this.repository.getIndexFile(),
				( content, index, field1, flag1, entry, flag2, flag3, flag4, p, length, length1, index1, index2 ) -> {
					builder.append( new String( content, StandardCharsets.UTF_8 ) );
					builder.append( " " );
					builder.append( entry.getNumber() );
					builder.append( " [" );
					try
					{
						StringUtils.appendHexStream( new ByteArrayInputStream( content ), builder );
					}
					catch ( IOException ex )
					{
						// ignore
					}
					builder.append( " ]" );
					builder.append( "\n" );
					return true;
				},
				false );
		}
		catch ( Exception e )
		{
			builder.append( "NULL" );
			builder.append( "\n" );
		}

		builder.append( "HEAD:\n" );
		try
		{
			Sha1Digest head = this.repository.resolveHead();
			Commit2 commit = head != null ? this.repository.readTree( head ) : null;
			if ( commit != null )
			{
				TreeWalk walk = this.repository.newObjectIterator( false, new Sha1Digest[] { commit.getTree() } );
				while ( walk.next() )
				{
					builder.append( walk.getPathName() );
					builder.append( " [" );
					try
					{
						StringUtils.appendHexStream( new ByteArrayInputStream( walk.getPathBytes() ), builder );
					}
					catch ( IOException e )
					{
						// ignore
					}
					builder.append( " ]" );
					builder.append( "\n" );
				}
			}
		}
		catch ( GitException ex )
		{
			builder.append( ex.getMessage() );
			builder.append( "\n" );
		}
		builder.append( "CONFIG:\n" );
		try
		{
			// getConfig throws GitException undeclared; this keeps the catch clause valid
			if ( false ) throw (GitException) null;
			Config config = this.repository.getConfig();
			config.forEachEntry(
				( section, subsection, name, value, path ) -> {
					builder.append( section );
					if ( subsection != null )
					{
						builder.append( "." );
						builder.append( subsection );
					}
					builder.append( "." );
					builder.append( name );
					builder.append( "=" );
					builder.append( config.getValue( section, subsection, name ) );
					builder.append( "\n" );
				} );
		}
		catch ( GitException ex )
		{
			builder.append( ex.getMessage() );
		}

		this.detailsAppender.appendDetails( builder );

		throw new LocalizedException( label, builder.toString() );
	}

	private RenameTimings runDetection( RenameHandler handler ) throws GitException
	{
		long start = System.currentTimeMillis();

		this.detectExactRenames( handler );
		long t1 = System.currentTimeMillis();

		// The timings then report zero for the inexact phase and zero untracked and missing
		// counts.
		if ( this.exactDetectionLimit == 0 )
		{
			// no inexact rename detection requested.
			return new RenameTimings( t1 - start, 0, 0, 0 );
		}

		this.detectInexactRenames( handler );
		long t2 = System.currentTimeMillis();

		return new RenameTimings(
			t1 - start, t2 - t1, this.untrackedEntries.size(), this.missingEntries.size() );
	}

	/**
	 * Detects renames between the removed and the added index entries.
	 */
	private void detectExactRenames( RenameHandler handler ) throws GitException
	{
		RenameMatcher matcher = new RenameMatcher( this.repository, this.renameLimit );
		Map map = new HashMap();

		// Removed entries must have index content, so a missing stage fails here rather than
		// inside the matcher.
		for ( RenameCandidate x : ( List<RenameCandidate> ) this.removedEntries )
		{
			String s = x.getBefore().toRelativeString();
			matcher.addRemoved( s, Assertions.requireNotNull( x.getStage() ) );
			map.put( s, x );
		}
		// Without removed entries no index rename can exist, so the added entries are not even
		// hashed.
		if ( map.isEmpty() )
		{
			// no deleted files at all. No renames at all.
			return;
		}

		for ( RenameCandidate x : ( List<RenameCandidate> ) this.addedEntries )
		{
			String s = x.getBefore().toRelativeString();
			matcher.addAdded( s, Assertions.requireNotNull( x.getStage() ) );
			// Added and removed paths share one map; this relies on the duplicate check in
			// addEntry to keep their keys distinct.
			map.put( s, x );
		}

		Set set = new HashSet();
		for ( RenamePair r : ( List<RenamePair> ) matcher.getPairs() )
		{
			// assign source entries to rename pairs
			RenameCandidate x = ( RenameCandidate ) map.get( r.getOldPath() );
			RenameCandidate x1 = ( RenameCandidate ) map.get( r.getNewPath() );
			// A path may appear in only one reported pair; the matcher is expected never to reuse
			// a source or target.
			Assertions.assertTrue( set.add( x.getBefore() ) );
			Assertions.assertTrue( set.add( x1.getBefore() ) );

			handler.handleRename(
				x, x1, new RenameInfo( x.getAfter(), r.getOldId(), x1.getAfter(), r.getNewId(), r.getSimilarity(), false ), false );
		}
	}

	private void detectInexactRenames( RenameHandler handler ) throws GitException
	{
		// The exactDetectionLimit test repeats the check in runDetection so that this method also
		// holds on its own.
		if ( !( this.contentStore != null && this.exactDetectionLimit != 0 ) )
		{
			return;
		}

		MultiMap by = MultiMap.newOrderedMultimap();
		for ( RenameCandidate x : ( List<RenameCandidate> ) this.untrackedEntries )
		{
			FsPath ww = x.getBefore();
			long timestamp = x.getTimestamp();
			// Entries without a usable timestamp cannot form a name-and-timestamp key, because
			// RenameKey rejects negative values.
			if ( timestamp < 0 )
			{
				continue;
			}

			String s = ww.getName();
			by.put( new RenameKey( s, timestamp ), x );
		}

		// check the pre-detection limit on files currently untracked and missing
		if ( this.missingEntries.size() + this.untrackedEntries.size() <= this.preDetectionLimit )
		{
			// first, pair missing and untracked files by file name and timestamp,
			// then confirm such a pair by the content hash.

			GitBlobHasher hasher = this.contentStore.getFileFilter();
			int maxSize = RenameMatcher.maxFileSize();
			try ( StatusSourceProvider sources = this.contentStore.createNodes( maxSize ) )
			{
				Set set = new HashSet();
				Map map = new HashMap();

				// Missing files are visited in hierarchy order so that the choice among several
				// candidates is repeatable between runs.
				for ( RenameCandidate x : ( List<RenameCandidate> ) CollectionUtils.sortedCopy(
					this.missingEntries,
					( Comparator<RenameCandidate> ) ( first, second ) -> FsPathComparator.hierarchy.compare( first.getBefore(), second.getBefore() ) ) )
				{
					FsPath ww = x.getBefore();
					long timestamp = x.getTimestamp();
					if ( timestamp < 0 )
					{
						continue;
					}

					String s = ww.getName();
					RenameKey key = new RenameKey( s, timestamp );
					// getRaw gives a single entry when one untracked file has this key and a
					// collection when there are several.
					Object canditates = by.getRaw( key );
					if ( canditates == null )
					{
						// no untracked file with same name & timestamp...
						continue;
					}

					RenameCandidate x1;
					if ( canditates instanceof RenameCandidate )
					{
						// there was only one untracked file with the same name and timestamp
						x1 = ( RenameCandidate ) canditates;
						if ( set.contains( x1.getBefore() ) )
						{
							// candidate already in use
							continue;
						}
					}
					else if ( canditates instanceof Collection )
					{
						// multiple candidates around to hold our missing file. Find best matching...
						x1 = findBestMatch( x, ( List ) map.computeIfAbsent( key, sameKey -> CollectionUtils.sortedCopy(
							( Collection<RenameCandidate> ) canditates, ( Comparator<RenameCandidate> ) ( first, second ) -> FsPathComparator.hierarchy.compare( first.getBefore(), second.getBefore() ) ) ), set );

						if ( x1 == null )
						{
							// no untracked candidate found
							continue;
						}
					}
					else
					{
						throw new BugException();
					}

					Sha1Digest v = x.getStage();
					if ( v == null )
					{
						// no index content to compare with
						continue;
					}

					BlobHashSource source = sources.getSource( x1.getBefore() );
					if ( source == null )
					{
						// the untracked file could not be resolved
						continue;
					}

					try
					{
						// A name-and-timestamp match is accepted only when the working file hashes
						// to the same blob as the index entry, and it is then reported with
						// similarity 100.
						if ( !Objects.equals( v, hasher.hashSource( source, null, this.hashOptions, ( stream, length ) -> hasher.hashStream( stream, length, this.hashOptions, null ), null ) ) )
						{
							// content differs, though name and timestamp are equal
							continue;
						}
					}
					catch ( IOException e )
					{
						throw new GitException( e );
					}

					// consume entries in the set
					if ( !set.add( ww ) )
					{
						throwConflict( "missing1", this.untrackedEntries, this.missingEntries, null, ww );
					}
					ww = x1.getBefore();
					if ( !set.add( ww ) )
					{
						throwConflict( "untracked1", this.untrackedEntries, this.missingEntries, null, ww );
					}
					handler.handleRename(
						x, x1, new RenameInfo( x.getAfter(), v, x1.getAfter(), x1.getStage(), 100, false ), true );
				}

				// collect the untracked and missing entries which are not matched yet
				List list = new ArrayList();
				for ( RenameCandidate x : ( List<RenameCandidate> ) this.untrackedEntries )
				{
					if ( !set.contains( x.getBefore() ) )
					{
						list.add( x );
					}
				}
				List list1 = new ArrayList();
				for ( RenameCandidate x : ( List<RenameCandidate> ) this.missingEntries )
				{
					if ( !set.contains( x.getBefore() ) )
					{
						list1.add( x );
					}
				}

				// The pairs from the cheap pass are subtracted first, so only the remaining files
				// count against exactDetectionLimit.
				if ( list1.size() + list.size() > this.exactDetectionLimit )
				{
					// Too much for the more expensive algorithm
					return;
				}

				RenameMatcher matcher = new RenameMatcher( this.repository, this.renameLimit );
				Map map1 = new HashMap();
				HashSet set1 = new HashSet();
				for ( RenameCandidate x : ( List<RenameCandidate> ) list1 )
				{
					String s = x.getBefore().toRelativeString();
					Sha1Digest v = Assertions.requireNotNull( x.getStage() );
					long size = this.repository.openBlobStream( v ).getSize();
					// Blobs above the matcher's size limit are left out, and those files stay
					// plain missing entries.
					if ( size > maxSize )
					{
						continue;
					}
					// Paths are reserved before they reach the matcher so a repeated path is
					// reported with full context instead of silently overwriting map1.
					reservePath( s, false, set1 );
					matcher.addSized( s, v, size );
					map1.put( s, x );
				}

				if ( map1.isEmpty() )
				{
					return;
				}

				for ( RenameCandidate x : ( List<RenameCandidate> ) list )
				{
					String s = x.getBefore().toRelativeString();
					BlobHashSource source = sources.getSource( x.getBefore() );
					if ( source == null )
					{
						continue;
					}
					// Registered before hashing, so a file whose hashing finally fails is in map1
					// but never reaches the matcher.
					map1.put( s, x );

					int attempts = 0;
					// Up to three retries, four attempts in all; after that the file is logged and
					// skipped rather than failing the whole status.
					while ( true )
					{
						try
						{
							hasher.hashSource( source, null, this.hashOptions, ( stream, length ) -> {
								Sha1Digest hash = hasher.hashStream( stream, length, this.hashOptions, null );
								if ( hash == null )
								{
									throw new IOException( "Couldn't determine hash for '" + s + "'" );
								}
								reservePath( s, true, set1 );
								matcher.addHashed( s, hash, new ContentHashSupplier( this, hasher, source ) );
								return null;
							}, null );
							break;
						}
						catch ( IOException | GitException e )
						{
							Throwable cause = ExceptionUtils.getRootCause( e );
							// I/O failures are retried a few times
							if ( e instanceof IOException || cause instanceof IOException )
							{
								if ( attempts < 3 )
								{
									LOG.warn( e.getMessage() + "; retrying ..." );
									attempts++;
								}
								else
								{
									LOG.error( e.getMessage() + "; too many retries", e );
									break;
								}
							}
							else
							{
								// A GitException whose root cause is not an IOException is
								// rethrown as is.
								throw ( GitException ) e;
							}
						}
					}
				}

				// until here, we have untracked, missing set
				// run the rename detection.
				List list2 = matcher.getPairs();
				for ( RenamePair r : ( List<RenamePair> ) list2 )
				{
					RenameCandidate x = ( RenameCandidate ) map1.get( r.getOldPath() );
					RenameCandidate x1 = ( RenameCandidate ) map1.get( r.getNewPath() );

					FsPath ww = x.getBefore();
					if ( !set.add( ww ) )
					{
						throwConflict( "missing2", list, list1, list2, ww );
					}
					ww = x1.getBefore();
					if ( !set.add( ww ) )
					{
						throwConflict( "untracked2", list, list1, list2, ww );
					}

					handler.handleRename(
						x, x1,
						new RenameInfo( x.getAfter(), x.getStage(), x1.getAfter(), x1.getStage(), r.getSimilarity(), false ),
						true );
				}
			}
		}
	}

	/**
	 * Always returns true; a duplicate path throws instead of returning.
	 */
	private boolean reservePath( String s, boolean added, Set set )
	{
		if ( !set.add( s ) )
		{
			String label = added ? "added" : "deleted";
			throwDuplicateReport( label, s, null );
		}

		return true;
	}

	/**
	 * Returns the unused candidate whose path is most similar to the missing file; on equal scores
	 * the first in list order wins, and null means all were used.
	 */
	@Nullable
	private static RenameCandidate findBestMatch( @NotNull RenameCandidate x, @NotNull List list, @NotNull Set set )
	{
		RenameCandidate best = null;
		int bestSimilarity = 0;
		for ( RenameCandidate current : ( List<RenameCandidate> ) list )
		{
			if ( set.contains( current.getBefore() ) )
			{
				// candidate already in use
				continue;
			}

			int c = ConfiguredRenameDetector.compareByPath( x.getBefore(), current.getBefore() );
			if ( best == null || bestSimilarity < c )
			{
				best = current;
				bestSimilarity = c;
			}
		}
		return best;
	}

	/**
	 * Always throws; list holds untracked entries, list1 missing entries and list2, when present,
	 * the matcher's pairs.
	 */
	private static void throwConflict( @NotNull String label, @NotNull List list, @NotNull List list1, @Nullable List list2, @NotNull FsPath ww )
	{
		StringBuilder builder = new StringBuilder();
		builder.append( label );
		builder.append( "\n" );
		builder.append( "DUPLICATE:\n" );
		builder.append( ww );
		builder.append( "\n" );
		builder.append( "UNTRACKED:\n" );
		for ( RenameCandidate x : ( List<RenameCandidate> ) list )
		{
			builder.append( x.getBefore() );
			builder.append( "\t" );
			builder.append( x.getAfter() );
			builder.append( "\n" );
		}
		builder.append( "MISSING:\n" );
		for ( RenameCandidate x : ( List<RenameCandidate> ) list1 )
		{
			builder.append( x.getBefore() );
			builder.append( "\t" );
			builder.append( x.getAfter() );
			builder.append( "\n" );
		}
		if ( list2 != null )
		{
			builder.append( "ENTRIES:\n" );
			for ( RenamePair r : ( List<RenamePair> ) list2 )
			{
				builder.append( r.toString() );
				builder.append( "\n" );
			}
		}

		throw new LocalizedException( label, builder.toString() );
	}
}
