/*
 * Finds renames and copies between two Git states. Diff entries are reduced to additions and
 * deletions, and their objects are made present in the repository. One shared configured detector
 * then pairs them, and its RENAME and COPY results are collected into a RenameMap keyed by new
 * path. The static factories read the settings once; each query builds its own entry list and
 * hands it to detectRenames, which re-initializes the detector every time. If detection was
 * disabled at creation, the public queries return an empty map or null without touching the
 * repository.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameDetector
{
	private static final Logger2 LOG = Log.getLogger("norterex.log.rename");

	private static final BooleanProperty RENAME_DETECTION_ENABLED = new RenameDetectionEnabledProperty();
	
	private static final IntegerProperty COMMIT_FILE_LIMIT = new RenameDetectionFileLimitProperty();
	private static final IntegerProperty FILE_LIMIT = new RenameContentFileLimitProp();
	private static final IntegerProperty RENAME_LIMIT = new RenameSimilarityThresholdProp();
	
	private final ConfiguredRenameDetector detector;
	
	/**
	 * Limit for whole-commit detection; its square also bounds the fallback pass in
	 * findRenamesWithCopies.
	 */
	private final int fileLimit;
	private final int renameLimit;

	/**
	 * Captured once at creation, so later changes to the setting do not reach an existing
	 * instance.
	 */
	private final boolean enabled;

	private final GitRepository repository;

	public static int getCommitFileLimit ()
	{
		return COMMIT_FILE_LIMIT.getValue();
	}
	
	public static ConfiguredRenameDetector createDetector (GitRepository repository)
	{
		return createLimitedDetector(repository, COMMIT_FILE_LIMIT.getValue());
	}
	
	public static RenameDetector createForRepository (GitRepository repository)
	{
		final int fileLimit = COMMIT_FILE_LIMIT.getValue();
		// The single-path limit comes from the content file-limit setting, while the commit
		// setting bounds whole-commit detection and the detector itself.
		final int renameLimit = FILE_LIMIT.getValue();

		final ConfiguredRenameDetector detector = createLimitedDetector(repository, fileLimit);
		
		final boolean enabled = RENAME_DETECTION_ENABLED.getValueSynchronized();
		return new RenameDetector(detector, enabled, fileLimit, renameLimit, repository);
	}

	private RenameDetector (@NotNull ConfiguredRenameDetector detector, boolean enabled, int fileLimit, int renameLimit, @NotNull GitRepository repository)
	{
		this.detector = detector;
		this.fileLimit = fileLimit;
		this.renameLimit = renameLimit;
		this.enabled = enabled;
		this.repository = repository;
	}
	
	/**
	 * No commit pair is passed, so the fallback second pass over the full diff never runs.
	 */
	public RenameMap findRenames (List entries, @NotNull Defaults monitor)
		throws GitException
	{
		return findRenamesWithCopies(entries, null, monitor);
	}
	
	/**
	 * MODIFY entries are ignored; ADD, COPY and RENAME entries enter as additions and DELETE
	 * entries as deletions. Those same entries are then looked up under their own path to find the
	 * unmatched ones.
	 */
	public RenameMap findRenamesWithCopies (List entries, @Nullable IdPair commits, @NotNull Defaults monitor)
		throws GitException
	{
		if (!enabled)
			return new RenameMap(new HashMap<>());
		
		try
		{
			final Set otherEntries = new HashSet();
			final List forward = new ArrayList();
			
			for (Object obj : entries) {
				final ChangedPath ce = (ChangedPath)obj;

				final ChangeAction action = ce.getChangeType();
				if (action == ChangeAction.ADD || action == ChangeAction.COPY || action == ChangeAction.RENAME) {
					final FileEntry4 e = FileEntry4.added(ce.getPath(), Assertions.requireNotNull(ce.getObjectId()));
					forward.add(e);
					otherEntries.add(ce);
				}
				else if (action == ChangeAction.DELETE) {
					final FileEntry4 e = FileEntry4.deleted(ce.getPath(), Assertions.requireNotNull(ce.getObjectId()));
					forward.add(e);
					otherEntries.add(ce);
				}
			}
			
			// With copy detection off, a result is flagged as a copy only when the detector itself
			// reports COPY.
			final RenameMap result = detectRenames(forward, fileLimit, false, monitor);

			final List extra = new ArrayList();

			for (Object obj : otherEntries) {
				final ChangedPath ce = (ChangedPath)obj;
				
				if (result.getByKey(FsPath.fromPath(ce.getPath())) == null)
					extra.add(ce);
			}

			// entries without a match get a second, unlimited pass over the whole commit diff, if it is small enough
			if (!extra.isEmpty() && commits != null)
			{
				// This pass lists the pair's diff in reverted form and runs with copy detection
				// and no limit, so every hit it adds is flagged as a copy.
				final List list = listDiffEntries(commits, repository, true);

				// With fileLimit 200 the bound is 40000: a 500-entry diff with 80 unmatched
				// entries gives exactly 40000 and runs, while 81 unmatched gives 40500 and only
				// the first result is returned.
				if (list.size() * extra.size() <= fileLimit * fileLimit)
					return RenameMap.merge(result, detectRenames(list, Integer.MAX_VALUE, true, monitor));
			}
			return result;
		}
		catch (IOException ex) {
			throw new GitException(ex);
		}
	}
	
	@Nullable
	public RenameInfo findOldPathRename (@NotNull final IdPair commits, @NotNull final FsPath path)
		throws GitException
	{
		if (!enabled)
			return null;
		
		try
		{
			if (RenameDetector.LOG.isDebugEnabled())
				RenameDetector.LOG.debug("Calculating rename for old source path " + path + " for " + commits.first + " and " + commits.second);
			detector.initialize();

			final List r = new ArrayList();

			for (Object obj : listDiffEntries(commits, repository, false)) {
				final FileEntry4 e = (FileEntry4)obj;
				
				final DiffEntryChangeType cType = e.getChangeType();
				// && binds tighter than ||, so the path test applies only to DELETE entries: every
				// other non-MODIFY entry stays, and of the deletions only the one for this path.
				if (cType == DiffEntryChangeType.MODIFY || cType == DiffEntryChangeType.DELETE && !FsPath.fromPath(e.getOldPath()).equals(path))
					continue;
				
				r.add(e);
			}
			return detectRenames(r, renameLimit, false, Defaults.NO_OP).getByOldPath(path);
		}
		catch (IOException ex) {
			throw new GitException(ex);
		}
	}
	
	/**
	 * A plain rename search runs first. Only when it finds nothing and andCopies is set does a
	 * second, reverted listing with copy detection run, costing another tree walk.
	 */
	@Nullable
	public RenameInfo findNewPathRename (@NotNull final IdPair commits, @NotNull final FsPath path, final boolean andCopies)
		throws GitException
	{
		if (!enabled)
			return null;
		
		try
		{
			if (RenameDetector.LOG.isDebugEnabled())
				RenameDetector.LOG.debug("Calculating renames for new target path " + path + " for " + commits.first + " and " + commits.second);
			
			final RenameInfo ri = collectRenames(commits, path, false);
			if (ri != null) {
				return ri;
			}
			if (!andCopies) {
				return null;
			}
			return collectRenames(commits, path, true);
		}
		catch (IOException e) {
			throw new GitException(e);
		}
	}

	@Nullable
	private RenameInfo collectRenames (@NotNull final IdPair commits, final FsPath path, final boolean andCopies)
		throws IOException, GitException
	{
		if (RenameDetector.LOG.isDebugEnabled())
			RenameDetector.LOG.debug("Calculating renames for new target path " + path + " for " + commits.first + " and " + commits.second);
		detector.initialize();

		final List r = new ArrayList();

		for (Object obj : listDiffEntries(commits, repository, andCopies)) {
			final FileEntry4 e = (FileEntry4)obj;

			final DiffEntryChangeType cType = e.getChangeType();
			// Keeps every entry that is neither MODIFY nor ADD, plus the addition for this path
			// alone, so the detector can pair candidates only against the requested target.
			if (cType != DiffEntryChangeType.MODIFY && (cType != DiffEntryChangeType.ADD || FsPath.fromPath(e.getNewPath()).equals(path)))
				r.add(e);
		}
		return detectRenames(r, renameLimit, andCopies, Defaults.NO_OP).getByKey(path);
	}
	
	@NotNull
	private RenameMap detectRenames (@NotNull final List entries, final int limit, final boolean detectCopies, @NotNull final Defaults monitor)
		throws IOException, GitException
	{
		final Set knownIds = new HashSet();

		for (Object obj : entries) {
			final FileEntry4 e = (FileEntry4)obj;

			collectPath(e.getNewId(), e.getNewMode(), knownIds);
			collectPath(e.getOldId(), e.getOldMode(), knownIds);
		}
		repository.ensureObjectsPresent(new HashSet(knownIds));
		
		final Map result = new HashMap();

		final long startTime = System.currentTimeMillis();
		
		detector.initialize();
		detector.setLimit(limit);
		detector.addChanges(entries);
		final List renames = detector.detect(monitor);
		
		if (!detector.isComplete()) {
			RenameDetector.LOG.warn("Rename limit (" + limit + ") exceeded: " + entries.size() + " diff entries." );
		}
		
		for (Object obj : renames)
		{
			final FileEntry4 e = (FileEntry4)obj;
			
			if (RenameDetector.LOG.isDebugEnabled())
				RenameDetector.LOG.debug("  " + e.toString());
			
			final DiffEntryChangeType type = e.getChangeType();
			if (type == DiffEntryChangeType.RENAME || type == DiffEntryChangeType.COPY) {
				final FsPath oldPath = FsPath.fromPath(e.getOldPath());
				final FsPath newPath = FsPath.fromPath(e.getNewPath());
				
				final Sha1Digest oldHash = e.getOldId();
				final Sha1Digest newHash = e.getNewId();

				// The copy flag is also forced on whenever the caller asked for copy detection,
				// even for results the detector reports as RENAME.
				final RenameInfo ri = new RenameInfo(oldPath, oldHash, newPath, newHash, e.getScore(), type == DiffEntryChangeType.COPY || detectCopies);
				// Keyed by new path, so a later result for the same target replaces an earlier
				// one.
				result.put(newPath, ri);
			}
		}
		
		if (RenameDetector.LOG.isDebugEnabled())
			RenameDetector.LOG.debug(" ... done in " + (System.currentTimeMillis() - startTime) + "ms.");
		
		return new RenameMap(result);
	}
	
	private void collectPath (@Nullable final Sha1Digest id, @Nullable final GitFileMode mode, @NotNull final Set knownIds)
	{
		// Gitlink entries name submodule commits rather than blobs, and a null id or mode means
		// that side has no object, so neither is requested.
		if (id == null || mode == null || mode == GitFileMode.GITLINK)
			return;
		
		knownIds.add(id);
	}
	
	private static ConfiguredRenameDetector createLimitedDetector (@NotNull final GitRepository repository, final int limit)
	{
		return repository.getSizeProvider(RenameDetector.RENAME_LIMIT.getValue(), limit);
	}
	
	/**
	 * Pairs the two trees of the commit pair path by path and emits entries only for regular
	 * files; a path present on both sides yields nothing unless reverted is set.
	 */
	private static List listDiffEntries (@NotNull final IdPair commits, @NotNull final GitRepository repository, final boolean reverted)
		throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException
	{
		final TreeWalk tw = repository.newObjectIterator(!reverted, commits.first, commits.second);
		final List lst = new ArrayList();

		while (tw.next()) {
			final String path = tw.getPathName();
			final Sha1Digest id1 = tw.getObjectId(0);
			final Sha1Digest id2 = tw.getObjectId(1);
			final GitFileMode mode1 = tw.getMode(0);
			final GitFileMode mode2 = tw.getMode(1);
			if (id1 == null && id2 != null && GitFileMode.isFile(mode2)) {
				final FileEntry4 entry = FileEntry4.added(path, id2);
				lst.add(entry);
			}
			// when reverted, every file still present on the old side counts as deleted
			else if (id1 != null && (id2 == null ^ reverted) && GitFileMode.isFile(mode1)) {
				// With reverted set, the XOR turns the test around: a deletion is emitted only
				// when the new side still holds the path, so files removed outright are left out.
				final FileEntry4 entry = FileEntry4.deleted(path, id1);
				lst.add(entry);
			}
		}
		return lst;
	}
}
