/*
 * Pairs added, removed, untracked and missing files in a directory tree into renames and writes
 * back entries that carry the result. As a DirTreeListener it receives file events, and addChange
 * records whether any event was a rename candidate. applyRenames then walks the tree from a root
 * and collects candidates, feeding each one to a StatusRenameDetector under its root-resolved
 * path. It clones the matched pairs and the unmatched entries through RenameCloner and replaces
 * the originals in the tree. The changed flag set through addChange gates the whole pass, so
 * events must be delivered before applyRenames is called.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameProcessor implements DirTreeListener
{
	private static final Logger2 LOG = Log.getLogger("norterex.local.refresh");
	private final RenameCloner cloner;
	@NotNull
	private final RootChecker  rootChecker;
	/**
	 * Starts false and only ever turns true, through addChange; it records whether any candidate
	 * was seen.
	 */
	private       boolean      changed;

	public RenameProcessor(
			@NotNull RenameCloner cloner,
			@NotNull RootChecker rootChecker
	)
	{
		this.cloner = cloner;
		this.rootChecker = rootChecker;
	}

	public void addChange(DetailedEntry entry)
	{
		// The OR keeps the flag true once any candidate arrives; a later non-candidate cannot
		// clear it.
		this.changed |= this.isRenameCandidate(entry);
	}

	@Override
	public void onRefNode(
			FsPath path,
			@Nullable DirEntry dirEntry
	)
	{
	}

	public void applyRenames(
			@NotNull FsPath root,
			DirTree tree,
			@NotNull RenameDetectionSettings settings,
			@NotNull GitRepository repository,
			@NotNull StatusScanner2 scanner,
			@Nullable FileEventListener listener,
			@Nullable Set reportedPaths,
			@NotNull ScanResult scanResult
	) throws GitException
	{
		// Skips all work when no event was a candidate or when rename detection is switched off.
		if (this.changed && settings.getMode() != RenameDetectionMode.off)
		{
			// The walk below expects a settled tree with no pending updates.
			Assertions.assertTrue( !tree.hasPending() );
			final List<DetailedEntry> candidates = new ArrayList<>();
			// Pre-order lets skipChildren prune a nested root before its subtree is visited, while
			// the start root itself is always descended.
			tree.visit(
					root, WalkOrder.preOrder, ( path, dirEntry, parentEntry, files, children, context ) -> {
						// nested roots below the start path are not descended into
						if (path.equals( root ) || dirEntry == null || !this.rootChecker.isRoot( dirEntry ))
						{
							Iterator fileIterator = files.iterator();

							while (fileIterator.hasNext())
							{
								DetailedEntry file = (DetailedEntry) fileIterator.next();
								if (this.isRenameCandidate( file ))
								{
									candidates.add( file );
								}
							}

							return WalkResult.continu;
						}
						else
						{
							return WalkResult.skipChildren;
						}
					}
			);
			if (candidates.isEmpty())
			{
				LOG.warn( "No rename candidates found" );
			}
			else
			{
				final StatusRenameDetector detector = new StatusRenameDetector(
						settings.getUntrackedCount(), repository, scanner, Cancellable.NOT_CANCELLED,
						new RenameDetails( this, tree, candidates, scanResult, reportedPaths )
				);
				// Keyed by root-resolved path so the detector's before-paths can be mapped back to
				// their entries.
				Map<FsPath, DetailedEntry> byPath = new HashMap<>();
				Iterator candidateIterator = candidates.iterator();

				while (candidateIterator.hasNext())
				{
					DetailedEntry candidate = (DetailedEntry) candidateIterator.next();
					IndexNode indexNode = candidate.getMode();
					StatusRequest statusRequest = candidate.getKind();
					WorkTreeFileStatus status = statusRequest != null ? statusRequest.getType() : null;
					IndexStatus indexType = indexNode != null ? indexNode.getType() : null;
					FsPath path = candidate.getPath2().resolve( root );
					byPath.put( path, candidate );
					FsPath pathAfter = candidate.getTreeRef();
					// Index status wins over worktree status: an entry with index ADDED is sent as
					// added even if its worktree status is MISSING.
					if (indexType == IndexStatus.ADDED)
					{
						detector.addEntry(
								RenameCandidate
										.create(
												path, pathAfter,
												StatusKind.added,
												Assertions
														.requireNotNull( indexNode )
										)
						);
					}
					else if (indexType == IndexStatus.REMOVED)
					{
						detector.addEntry(
								RenameCandidate
										.create(
												path,
												pathAfter,
												StatusKind.removed,
												Assertions
														.requireNotNull( indexNode )
										)
						);
					}
					else if (status == WorkTreeFileStatus.UNTRACKED)
					{
						detector.addEntry(
								RenameCandidate.createUntracked( path, candidate.getStart() )
						);
					}
					else
					{
						// At this point any worktree status other than MISSING is treated as a bug
						// and stops the pass with BugException.
						if (status != WorkTreeFileStatus.MISSING)
						{
							throw new BugException();
						}

						detector.addEntry(
								RenameCandidate.createMissing(
										path, pathAfter,
										Assertions.requireNotNull( indexNode )
								)
						);
					}
				}

				final Map<DetailedEntry, DetailedEntry> nodesByNode = new HashMap<>();
				// For each detected pair, the first argument is the old side and the second the
				// new side; Target.create gets true for the old side and false for the new side.
				RenameTimings times = detector.detectRenames(
						( from, to, matches, copy ) -> {
							if (LOG.isTraceEnabled())
							{
								LOG.trace(
										"  Rename: " + matches
												.getOldPath() + " -> " + matches
												.getNewPath() + " (" + matches
												.getSimilarity() + ")"
								);
							}

							// Both paths are removed from byPath even if only one is found, so
							// neither is later cloned as unmatched; that lone entry gets no
							// replacement and stays unchanged in the tree.
							DetailedEntry oldEntry = byPath
									.remove( from.getBefore() );
							DetailedEntry newEntry = byPath
									.remove( to.getBefore() );
							if (oldEntry != null && newEntry != null)
							{
								Target oldTarget = Target.create( matches, true, copy );
								DetailedEntry oldClone = this.cloner.cloneWithRename( oldEntry, oldTarget );
								nodesByNode.put( oldEntry, oldClone );
								Target newTarget = Target.create( matches, false, copy );
								DetailedEntry newClone = this.cloner.cloneWithRename( newEntry, newTarget );
								nodesByNode.put( newEntry, newClone );
							}
						}
				);
				// entries without a rename partner are cloned without rename information
				Iterator pathIterator = byPath.keySet().iterator();

				while (pathIterator.hasNext())
				{
					FsPath remainingPath = (FsPath) pathIterator.next();
					DetailedEntry remaining = byPath.get( remainingPath );
					DetailedEntry clone = this.cloner.cloneWithRename( remaining, null );
					nodesByNode.put( remaining, clone );
				}

				// Replacement follows candidate order; a replaceFile call that fails trips the
				// assertion.
				Iterator replaceIterator = candidates.iterator();

				while (replaceIterator.hasNext())
				{
					DetailedEntry original = (DetailedEntry) replaceIterator.next();
					DetailedEntry replacement = nodesByNode.get( original );
					if (replacement != null)
					{
						Assertions.assertTrue( tree.replaceFile( original, replacement ) );
					}
				}

				if (listener != null)
				{
					// Timing is checked against FsPath.ROOT, not the walk root, and only when a
					// listener was supplied.
					RepositoryRefreshChecks
							.checkSlowRenameDetection( FsPath.ROOT, times, listener, detector );
				}

			}
		}
	}

	/**
	 * An entry with a null worktree status is never a candidate, even when its index status is
	 * ADDED or REMOVED.
	 */
	private boolean isRenameCandidate(DetailedEntry entry)
	{
		WorkTreeFileStatus worktreeStatus = entry.getNameRef();
		if (worktreeStatus == null)
		{
			return false;
		}
		else
		{
			IndexStatus indexStatus = entry.getKeyRef();
			return indexStatus == IndexStatus.ADDED
			       || indexStatus == IndexStatus.REMOVED
			       || worktreeStatus == WorkTreeFileStatus.UNTRACKED
			       || worktreeStatus == WorkTreeFileStatus.MISSING;
		}
	}

	@Override
	public void onEvent(DirTreeFileEntry entry)
	{
		// Assumes the tree delivers only DetailedEntry instances; any other type makes this cast
		// throw ClassCastException.
		this.addChange( (DetailedEntry) entry );
	}
}
