/*
 * Acts as the CommitSource for a conflicted submodule entry and decides which compare side the
 * user sees and writes. isCurrentChosen weighs the entry's index and working-tree status against
 * the configured preferredSide, currentSide, flag and ConflictPreference, and stores the result in
 * chosenSide. getNode and openNodes both call it before building their snapshots or content
 * sources. write, writeHistory and getChosenSide only read chosenSide, so they depend on one of
 * those two calls having run first. Git failures are rethrown as IOException.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmoduleConflictHandler implements CommitSource
{
	private final ReadOnlyVcsNode repository;

	@NotNull
	private final CompareType preferredSide;
	@NotNull
	private final CompareType currentSide;
	private final boolean preferCurrentFlag;
	private final ConflictPreference preference;

	private final DateFormatFactory dateFormats;

	/**
	 * Set only as a side effect of isCurrentChosen, and null until getNode or openNodes has run;
	 * before that, write throws BugException.
	 */
	private CompareType chosenSide;

	public SubmoduleConflictHandler (@NotNull ReadOnlyVcsNode repository,
		@NotNull CompareType preferredSide, @NotNull CompareType currentSide,
		boolean preferCurrentFlag, @NotNull ConflictPreference preference,
		@NotNull DateFormatFactory dateFormats)
	{
		this.repository = repository;

		this.preferredSide = preferredSide;
		this.currentSide = currentSide;
		this.preferCurrentFlag = preferCurrentFlag;
		this.preference = preference;

		this.dateFormats = dateFormats;
	}

	@Override
	public RepoPaths getRepository()
	{
		return repository.getRepository();
	}

	@Override
	public FsPath getRef()
	{
		return repository.getPath2();
	}

	@Override
	public Object getKey()
	{
		return repository;
	}

	@Override
	@Nullable
	public TreeEntryInfo getInfo (RepositoryClient client) throws GitStateException
	{
		// Only conflicted entries carry tree info; any other index status yields null.
		if (repository.getKeyRef() != IndexStatus.CONFLICTED)
			return null;

		return TreeEntryInfo.find (repository.getPath(), client.openRepository());
	}

	@Override
	@Nullable
	public SnapshotPair getNode (GitCatFilter content) throws IOException
	{
		try
		{
			FsPath path = repository.getIndirectRange().getRefName();

			// Besides its return value, this call records chosenSide, which write and writeHistory
			// read later.
			boolean currentChosen = isCurrentChosen();

			ScopedRepo repo = repository.getRepository();

			if (currentChosen)
			{
				// On the current side the index snapshot goes left, and a path-based snapshot
				// built with it as reference goes right.
				FileSnapshot repoSnap = FileSnapshot.createForSnapshot (path, repo, TreeRef.INDEX, content);

				return FileSnapshot.pairOf (repoSnap, FileSnapshot.createForPath (path, repo, content, repoSnap));
			}
			else
			{
				// On the other side the index snapshot goes right and the DEFAULT_REF snapshot
				// goes left.
				FileSnapshot right = FileSnapshot.createForSnapshot (path, repo, TreeRef.INDEX, content);

				return FileSnapshot.pairOf (FileSnapshot.createForSnapshot (path, repo, TreeRef.DEFAULT_REF, content), right);
			}
		}
		catch (GitException exception)
		{
			throw new IOException (exception);
		}
	}

	@Override
	public FileSourcePair openNodes (GitCatFilter filter, boolean singleSide, boolean hasMatchingDocs) throws IOException
	{
		try
		{
			DateFormat dateFormat = dateFormats.getDefaultFileName().getDateFormat();

			FsPath path = repository.getIndirectRange().getRefName();
			// Starts as the same object as path, so the identity test below can tell whether a
			// non-recursive link replaced it.
			FsPath lcaTreeSpec = path;

			Target target = repository.getLink();
			if (target != null && !target.isRecursive())
				lcaTreeSpec = target.getSourceRef();

			ContentStreamSource lcaSource = CompareSideInput.createContent (path, dateFormat, filter);
			// The fallback lookup runs only when the first lookup found nothing and a link changed
			// the spec.
			if (lcaSource == null && lcaTreeSpec != path)
				lcaSource = CompareSideInput.createContent (lcaTreeSpec, dateFormat, filter);

			ContentStreamSource leftSource = null;
			ContentStreamSource rightSource = null;
			boolean leftEditable = false;
			// The defaults make the left side read-only and the right side editable; only the
			// current-side branch changes them.
			boolean rightEditable = true;

			boolean currentChosen = isCurrentChosen();

			if (currentChosen)
			{
				leftEditable = currentChosen;

				leftSource = lcaSource;
				Pair<ContentStreamSource, Boolean> rightEntry = CompareSideInput.forPath (
					FileSystemUtil.resolvePath (filter.getRepository5().getDirectory(), path), filter, path, dateFormat);

				if (rightEntry != null)
					rightSource = rightEntry.first;

				// A missing right entry, or a FALSE flag on it, makes both sides read-only.
				if (rightEntry == null || Boolean.FALSE.equals (rightEntry.second))
				{
					leftEditable = false;
					rightEditable = false;
				}
			}
			else
			{
				// The base content goes right and the DEFAULT_REF version of lcaTreeSpec goes
				// left, with the default editable flags kept.
				rightSource = lcaSource;
				leftSource = CompareSideInput.compare (filter, lcaTreeSpec, TreeRef.DEFAULT_REF, dateFormat);
			}

			// Editing needs both sides present and a two-sided view: for example, singleSide true
			// makes both editable flags false even when rightEditable is true.
			boolean extendedMarkup = leftSource != null && rightSource != null && !singleSide;

			return new FileSourcePair (leftSource, rightSource, leftEditable && extendedMarkup,
				rightEditable && extendedMarkup, currentChosen, hasMatchingDocs, filter);
		}
		catch (GitException exception)
		{
			throw new IOException (exception);
		}
	}

	/**
	 * @throws IOException          if an error occurred while writing the contents
	 */
	@Override
	public void write (@NotNull TextLines lines, @NotNull WriterFactory writerFactory, @NotNull LineSeparator lineSeparator,
		@NotNull RepositoryClient context) throws IOException
	{
		// Writing is supported only when the current side was chosen; any other side ends in
		// BugException.
		if (chosenSide == CompareType.WORKING_TREE_VS_INDEX)
		{
			FsPath repoPath = repository.getPath();

			Target target = repository.getLink();
			FsPath lcaTreeSpec;
			// Unlike openNodes, any link, recursive or not, redirects the spec here.
			if (target != null)
				lcaTreeSpec = target.getSourceRef();
			else
				lcaTreeSpec = repoPath;

			CommitSource.writeRef (new ChangedEvent (repository.getRepository(), repository.getPath()), lcaTreeSpec, lines, writerFactory,
				lineSeparator, context);

			return;
		}

		throw new BugException();
	}

	/**
	 * @throws IOException          if an error occurred while writing the contents
	 */
	@Override
	public void writeHistory (@NotNull TextLines lines, @NotNull WriterFactory writerFactory, @NotNull LineSeparator lineSeparator,
		@NotNull RepositoryClient context) throws IOException
	{
		// The current side writes a snapshot keyed by the entry key; otherwise the ref is written
		// with no tree spec.
		if (chosenSide == CompareType.WORKING_TREE_VS_INDEX)
		{
			CommitSource.writeSnapshot (new ChangedEvent (repository.getRepository(), repository.getKey()), lines,
				writerFactory, lineSeparator);
		}
		else
		{
			CommitSource.writeRef (new ChangedEvent (repository.getRepository(), repository.getPath()), null, lines, writerFactory, lineSeparator,
				context);
		}
	}

	@NotNull
	public CompareType getChosenSide()
	{
		return chosenSide;
	}

	/**
	 * Returns true if {@link CompareType#WORKING_TREE_VS_INDEX} is chosen.
	 *
	 * @return True if {@link CompareType#WORKING_TREE_VS_INDEX} is chosen.
	 */
	private boolean isCurrentChosen()
	{
		// Holds only the sides that actually have changes: INDEX_VS_HEAD for a changed index and
		// WORKING_TREE_VS_INDEX for a linked working-tree status.
		Set<CompareType> sidesToChooseFrom = new HashSet<> ();

		if (IndexStatus.isChanged (repository.getKeyRef()))
			sidesToChooseFrom.add (CompareType.INDEX_VS_HEAD);

		if (DetailedEntry.isStatusLinked (repository.getNameRef(), repository.getStatus()))
			sidesToChooseFrom.add (CompareType.WORKING_TREE_VS_INDEX);

		if (preference == ConflictPreference.NONE)
		{
			// NONE ignores both the status and the flag.
			chosenSide = currentSide;
		}
		else if (sidesToChooseFrom.isEmpty() || !preferCurrentFlag)
		{
			// Reached when nothing changed or preferCurrentFlag is off, so preferredSide wins
			// unconditionally.
			chosenSide = preferredSide;
		}
		else if (sidesToChooseFrom.contains (currentSide) && preference == ConflictPreference.PREFER_CURRENT)
		{
			// For example, with PREFER_CURRENT, the flag on, currentSide WORKING_TREE_VS_INDEX and
			// a set of {WORKING_TREE_VS_INDEX}, this branch is taken and the method returns true.
			chosenSide = currentSide;
		}
		else if (sidesToChooseFrom.contains (preferredSide))
		{
			// With PREFER_DEFINED, or when currentSide has no changes, preferredSide is taken if
			// it has any.
			chosenSide = preferredSide;
		}
		else
		{
			// Neither configured side has changes, so the assertion expects exactly one candidate
			// and that one is taken.
			Assertions.assertTrue (sidesToChooseFrom.size() == 1);

			chosenSide = sidesToChooseFrom.iterator().next();
		}

		return chosenSide == CompareType.WORKING_TREE_VS_INDEX;
	}
}
