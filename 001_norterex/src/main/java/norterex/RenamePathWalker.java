/*
 * Walks commit history from sets of source, target and extra commit ids to answer reachability
 * questions between them. Callers fill the sets, then call isRenameFound or collectPaths. Both go
 * through walk, which fetches every known id and drives a reader that calls a visitor per commit
 * until the visitor or the cancellation flag stops it. Marks pass from each visited commit to its
 * parents. The static helpers build a walker, fill the sets and run one query.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenamePathWalker
{
	private final Set sourcePaths;
	private final Set targetPaths;
	private final Set extraPaths;
	private final RepositoryProvider2 source;
	private final NodeCacheDelegate repository;
	
	public static void addPaths (final RenamePathWalker walker, final Repository6 repository)
		throws RepositoryException, GitStateException
	{
		// Every branch head becomes a source commit; targets must be added separately.
		for (final HeadInfo ref : (List<HeadInfo>)new RefList(repository).listBranches())
			walker.addSourcePath(ref.getHead());
	}
	
	public static void addPaths (final RenamePathWalker walker, final GitRepository repository)
		throws RepositoryException
	{
		final List revIds = new ArrayList();
		// The same list is passed for all three ref collections, so every collected ref ends up in
		// one list.
		RefList.collectRefs(revIds, revIds, revIds, repository);
		for (final HeadInfo ref : (List<HeadInfo>)revIds)
			walker.addSourcePath(ref.getHead());
	}
	
	public static boolean isRenamed (@NotNull final NamedRef2 ref1, @NotNull final NamedRef2 ref2, @NotNull final Repository6 repository, @NotNull final Flag cancellation)
		throws GitException
	{
		final RenamePathWalker w = forTree(repository);
		w.addSourcePath(repository.requireCommit(ref1));
		w.addTargetPath(repository.requireCommit(ref2));
		return w.isRenameFound(cancellation);
	}
	
	public static boolean isRenamed (@NotNull final NamedRef2 ref1, @NotNull final NamedRef2 ref2, @NotNull final GitRepository repository, @NotNull final Flag cancellation)
		throws GitException
	{
		final RenamePathWalker w = forRepository(repository);
		w.addSourcePath(repository.resolveRevisionOrFail(ref1));
		w.addTargetPath(repository.resolveRevisionOrFail(ref2));
		return w.isRenameFound(cancellation);
	}
	
	public static boolean isRenamed (@NotNull final Sha1Digest id1, @NotNull final Sha1Digest id2, @NotNull final Repository6 repository, @NotNull final Flag cancellation)
		throws GitException
	{
		// Raw ids are wrapped as labels and sent to the strict form, which calls isRenameFound
		// with compareAll set.
		return isRenamedStrict(new DigestLabel(id1), new DigestLabel(id2), repository, cancellation);
	}
	
	public static boolean isRenamedStrict (@NotNull final NamedRef2 ref1, @NotNull final NamedRef2 ref2, @NotNull final Repository6 repository, @NotNull final Flag cancellation)
		throws GitException
	{
		final RenamePathWalker w = forTree(repository);
		w.addSourcePath(repository.requireCommit(ref1));
		w.addTargetPath(repository.requireCommit(ref2));
		return w.isRenameFound(true, cancellation);
	}
	
	@Nullable
	public static Sha1Digest findRenameTarget (@NotNull final Sha1Digest sourceId, @NotNull final Sha1Digest targetId, @NotNull final GitRepository repository, @NotNull final Flag cancellation)
		throws GitException
	{
		final RenamePathWalker w = forRepository(repository);
		w.addSourcePath(sourceId);
		w.addTargetPath(targetId);
		final List copyIds = new ArrayList();
		// The list fills the fourth slot, sourceIds, with parent scanning enabled; the result is
		// the first such commit in visit order, or null when there is none.
		w.collectPaths(null, null, null, copyIds, true, cancellation);
		return (copyIds.size() >= 1) ? (Sha1Digest)copyIds.getFirst() : null;
	}
	
	@NotNull
	public static List listRenames (@NotNull final Sha1Digest sourceId, @NotNull final Sha1Digest targetId, @NotNull final GitRepository repository, @NotNull final Flag cancellation)
		throws GitException
	{
		final RenamePathWalker w = forRepository(repository);
		w.addSourcePath(sourceId);
		w.addTargetPath(targetId);
		final List paths = new ArrayList();
		// Again the fourth slot, sourceIds, here without parent scanning.
		w.collectPaths(null, null, null, paths, false, cancellation);
		return paths;
	}
	
	public static RenamePathWalker forTree (@NotNull final Repository6 repository)
	{
		// The walker reads through a revision walk on the tree's handle, and the provider lambda
		// hands the same handle to fetch.
		return new RenamePathWalker(GitRepository.createRevWalk(repository.getHandle()), () -> repository.getHandle());
	}
	
	public static RenamePathWalker forRepository (@NotNull final GitRepository repository)
	{
		return new RenamePathWalker(GitRepository.createRevWalk(repository), () -> repository);
	}
	
	public static RenamePathWalker create (@NotNull final NodeCacheDelegate repository, @NotNull final RepositoryProvider2 rProvider)
	{
		return new RenamePathWalker(repository, rProvider);
	}
	
	private RenamePathWalker (@NotNull final NodeCacheDelegate repository, @NotNull final RepositoryProvider2 rProvider)
	{
		this.sourcePaths = new HashSet();
		this.targetPaths = new HashSet();
		this.extraPaths = new HashSet();
		this.repository = repository;
		this.source = rProvider;
	}
	
	public void addSourcePath (@NotNull final Sha1Digest commitId)
	{
		if (this.sourcePaths.contains(commitId)) {
			return;
		}
		this.sourcePaths.add(commitId);
	}
	
	public void addTargetPath (@NotNull final Sha1Digest commitId)
	{
		if (this.targetPaths.contains(commitId)) {
			return;
		}
		this.targetPaths.add(commitId);
	}
	
	public void addExtraPath (@NotNull final Sha1Digest commitId)
	{
		if (this.extraPaths.contains(commitId)) {
			return;
		}
		this.extraPaths.add(commitId);
	}
	
	public boolean isRenameFound (@NotNull final Flag cancellation)
		throws GitException
	{
		return this.isRenameFound(false, cancellation);
	}
	
	public boolean isRenameFound (final boolean compareAll, @NotNull final Flag cancellation)
		throws GitException
	{
		// Targets and extras are merged into one working set that shrinks as the walk meets each
		// of them.
		final Set theTargetPaths = CollectionUtils.union(new Collection[] { this.targetPaths, this.extraPaths });
		final boolean[] isFound = { false };
		// A copy, so marking ancestors does not alter the walker's own source set.
		final Set currentSources = new HashSet(this.sourcePaths);
		this.walk(this.sourcePaths, (v, w) -> {
			final Sha1Digest id = v.getId();
			if (currentSources.contains(id)) {
				// Only commits already marked as sources pass the mark on, so the mark spreads
				// through the ancestry of the starting sources as they are visited.
				w.forEachParent(v, (c, childId, type) -> {
					currentSources.add(c.getId());
					return !compareAll;
				});
			}
			// Overwritten on every visit; the walk stops as soon as it turns true or no targets
			// remain, so the final value reflects the last commit visited.
			isFound[0] = (currentSources.contains(id) && theTargetPaths.contains(id));
			theTargetPaths.remove(id);
			return !isFound[0] && theTargetPaths.size() > 0;
		}, cancellation);
		return isFound[0];
	}
	
	public int collectPaths (@Nullable final List copyIds, @Nullable final List renameIds, @Nullable final List targetIds, @NotNull final Flag uiFlag)
		throws GitException
	{
		return this.collectPaths(copyIds, renameIds, targetIds, false, uiFlag);
	}
	
	public int collectPaths (@Nullable final List copyIds, @Nullable final List renameIds, @Nullable final List targetIds, final boolean scanForSources, @NotNull final Flag uiFlag)
		throws GitException
	{
		return this.collectPaths(copyIds, renameIds, targetIds, null, scanForSources, uiFlag);
	}
	
	public int collectPaths (@Nullable final List copyIds, @Nullable final List renameIds, @Nullable final List targetIds, @Nullable final List sourceIds, final boolean scanForSources, @NotNull final Flag uiFlag)
		throws GitException
	{
		// Targets and sources start unchecked; the walk continues while any commit reached still
		// lacks one of the two marks.
		final Set uncheckedIds = new HashSet(CollectionUtils.union(new Collection[] { this.targetPaths, this.sourcePaths }));
		final List sequence = new ArrayList();
		final Map commitFlags = new HashMap();
		this.walk(CollectionUtils.union(new Collection[] { this.targetPaths, this.extraPaths, this.sourcePaths }), (v, w) -> {
			final Sha1Digest id = v.getId();
			final PathFlags ckf = flagsFor(id, commitFlags);
			uncheckedIds.remove(id);
			ckf.hasSource |= this.sourcePaths.contains(id);
			ckf.hasTarget |= this.targetPaths.contains(id);
			ckf.hasCopy |= this.extraPaths.contains(id);
			sequence.add(id);
			// flags are inherited by the children
			w.forEachParent(v, (child, childId, type) -> {
				final Sha1Digest cid = child.getId();
				final PathFlags cdf = flagsFor(cid, commitFlags);
				cdf.hasSource |= ckf.hasSource;
				cdf.hasTarget |= ckf.hasTarget;
				cdf.hasCopy |= ckf.hasCopy;
				// A parent inherits sharesPath once its child already held both marks or had
				// inherited it, so both-marked commits reached only through commits without both
				// marks keep it unset.
				cdf.sharesPath |= (ckf.sharesPath || (ckf.hasSource && ckf.hasTarget));
				// Parents still missing a mark are queued for checking, which keeps the walk
				// going; parents with both marks no longer hold it open.
				if (!cdf.hasTarget || !cdf.hasSource) {
					uncheckedIds.add(cid);
				}
				return !scanForSources;
			});
			// Stops once nothing is unchecked or the ui flag is raised; walk then turns a raised
			// flag into Cancellation.
			return uncheckedIds.size() > 0 && !uiFlag.isRaised();
		}, uiFlag);
		// Commits are classified in visit order. Source-and-target commits go to sourceIds unless
		// they share a path; source-only commits go to copies (the first list) and to the third list;
		// target-only commits go to the second list.
		for (final Sha1Digest id : (List<Sha1Digest>)sequence) {
			final PathFlags flags = flagsFor(id, commitFlags);
			if (flags.hasTarget && flags.hasSource) {
				if (sourceIds == null || flags.sharesPath) {
					continue;
				}
				sourceIds.add(id);
			}
			else if (flags.hasSource) {
				// Commits carrying the extra mark are kept out of copyIds but still go to
				// targetIds when that list is given.
				if (!flags.hasCopy && copyIds != null) {
					copyIds.add(id);
				}
				if (targetIds == null) {
					continue;
				}
				targetIds.add(id);
			}
			else {
				if (!flags.hasTarget || renameIds == null) {
					continue;
				}
				renameIds.add(id);
			}
		}
		// Counts visits, including commits that none of the lists took.
		return sequence.size();
	}
	
	private void walk (final Set startPoint, final NodeProcessor visitor, final Flag cancellation)
		throws GitException
	{
		final Set startIds = CollectionUtils.union(new Collection[] { this.targetPaths, this.extraPaths, this.sourcePaths, startPoint });
		// Every known id is fetched through the provider before reading, not only the start point.
		this.repository.fetch(startIds, this.source, CommitProgressListener.NOOP);
		this.repository.createReader(startPoint, (v, w) -> {
			return visitor.process(v, w) && !cancellation.isRaised();
		});
		// Checked again after the reader returns, so a raised flag throws even when the visitor
		// had stopped on its own.
		if (cancellation.isRaised()) {
			throw new Cancellation();
		}
	}
	
	@NotNull
	private static PathFlags flagsFor (final Sha1Digest id, final Map allKnownFlags)
	{
		// Creates the record on first use and stores it, so flags set on a parent before it is
		// visited are still there when it is.
		PathFlags pff = (PathFlags)allKnownFlags.get(id);
		if (pff == null) {
			pff = new PathFlags();
			allKnownFlags.put(id, pff);
		}
		return pff;
	}
}
