/*
 * Adapts a RevisionFileEntry to CommitSource, with the merged flag choosing which sides are
 * compared and whether one side can be saved. Merged entries pair the index with a createForPath
 * snapshot and write back to the entry. Other entries pair DEFAULT_REF with the index and can only
 * write history. Every GitException is rethrown as an IOException.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogEntryAdapter implements CommitSource
{
	private final RevisionFileEntry context;
	private final boolean merged;
	private final DateFormatFactory dateSettings;

	public LogEntryAdapter(@NotNull RevisionFileEntry commitEntry3, boolean merged, @NotNull DateFormatFactory dateFormatFactory)
	{
		super();
		this.context = commitEntry3;
		this.merged = merged;
		this.dateSettings = dateFormatFactory;
	}

	@Override
	public RepoPaths getRepository()
	{
		return this.context.getRepository();
	}

	@Override
	public FsPath getRef()
	{
		return this.context.getPath();
	}

	@Override
	public Object getKey()
	{
		return this.context;
	}

	@Nullable
	@Override
	public TreeEntryInfo getInfo(RepositoryClient repositoryClient) throws GitStateException
	{
		// Only conflicted entries open the repository to look up tree info; every other status
		// returns null.
		if (this.context.getKeyRef() == IndexStatus.CONFLICTED)
		{
			return TreeEntryInfo.find(this.context.getPath(), repositoryClient.openRepository());
		}
		return null;
	}

	@Nullable
	@Override
	public SnapshotPair getNode(GitCatFilter gitCatFilter) throws IOException
	{
		try
		{
			final FsPath path = this.context.getPath();
			final RepositoryInfo repository = this.context.getRepository();
			// The index is the first side when merged and the second side otherwise; the merged
			// path snapshot is built from the index snapshot.
			if (this.merged)
			{
				final FileSnapshot fileSnapshot = FileSnapshot.createForSnapshot(path, repository, TreeRef.INDEX, gitCatFilter);
				return FileSnapshot.pairOf(fileSnapshot, FileSnapshot.createForPath(path, repository, gitCatFilter, fileSnapshot));
			}
			final FileSnapshot fileSnapshot2 = FileSnapshot.createForSnapshot(path, repository, TreeRef.INDEX, gitCatFilter);
			return FileSnapshot.pairOf(FileSnapshot.createForSnapshot(path, repository, TreeRef.DEFAULT_REF, gitCatFilter), fileSnapshot2);
		} catch (GitException ex)
		{
			throw new IOException(ex);
		}
	}

	@Override
	public FileSourcePair openNodes(GitCatFilter gitCatFilter, boolean readOnly, boolean asyncCheckout) throws IOException
	{
		try
		{
			final DateFormat format = this.dateSettings.getDefaultFileName().getDateFormat();
			final FsPath path = this.context.getPath();
			FsPath sourcePath = path;
			final Target target = this.context.getLink();
			// The link's source ref replaces path only when its isLocal equals merged and it is
			// not recursive; otherwise sourcePath stays the same object as path, which the
			// identity check below relies on.
			if (target != null && target.isLocal() == this.merged && !target.isRecursive())
			{
				sourcePath = target.getSourceRef();
			}
			ContentStreamSource orig = CompareSideInput.createContent(path, format, gitCatFilter);
			if (orig == null && sourcePath != path)
			{
				orig = CompareSideInput.createContent(sourcePath, format, gitCatFilter);
			}
			boolean editable = this.merged;
			boolean canSave = true;
			ContentStreamSource modified;
			ContentStreamSource orig2;
			if (this.merged)
			{
				modified = orig;
				final Pair forPath = CompareSideInput.forPath(FileSystemUtil.resolvePath(gitCatFilter.getRepository5().getDirectory(), path), gitCatFilter, path, format);
				orig2 = ((forPath != null) ? (ContentStreamSource) forPath.first : null);
				// A null forPath result or a FALSE second value turns off both editing and saving
				// for this side.
				if (forPath == null || Boolean.FALSE.equals(forPath.second))
				{
					editable = false;
					canSave = false;
				}
			} else
			{
				// Unmerged: modified comes from DEFAULT_REF at sourcePath, the original is the
				// path content, and editable stays false.
				modified = CompareSideInput.compare(gitCatFilter, sourcePath, TreeRef.DEFAULT_REF, format);
				orig2 = orig;
			}
			// Missing content on either side, or readOnly, clears both flags. For example, merged
			// with forPath second TRUE, both sides present and readOnly false yields editable and
			// canSave true.
			final boolean bothAvailable = orig2 != null && modified != null && !readOnly;
			return new FileSourcePair(modified, orig2, editable && bothAvailable, canSave && bothAvailable, this.merged, asyncCheckout, gitCatFilter);
		} catch (GitException ex)
		{
			throw new IOException(ex);
		}
	}

	@Override
	public void write(@NotNull TextLines textLines, @NotNull WriterFactory writerFactory, @NotNull LineSeparator lineSeparator, @NotNull RepositoryClient repositoryClient) throws IOException
	{
		// Only merged entries are saved, to the link's source ref when a link exists and otherwise
		// to the entry path; unmerged calls throw BugException.
		if (this.merged)
		{
			final FsPath relativePath = this.context.getPath();
			final Target target = this.context.getLink();
			CommitSource.writeRef(new ChangedEvent(this.context.getRepository(), this.context.getPath()), (target != null) ? target.getSourceRef() : relativePath, textLines, writerFactory, lineSeparator, repositoryClient);
			return;
		}
		throw new BugException();
	}

	@Override
	public void writeHistory(@NotNull TextLines textLines, @NotNull WriterFactory writerFactory, @NotNull LineSeparator lineSeparator, @NotNull RepositoryClient repositoryClient) throws IOException
	{
		// Merged entries write a snapshot of the original path; others write the current path with
		// no source ref.
		if (this.merged)
		{
			CommitSource.writeSnapshot(new ChangedEvent(this.context.getRepository(), this.context.getOrigPath()), textLines, writerFactory, lineSeparator);
		} else
		{
			CommitSource.writeRef(new ChangedEvent(this.context.getRepository(), this.context.getPath()), null, textLines, writerFactory, lineSeparator, repositoryClient);
		}
	}
}
