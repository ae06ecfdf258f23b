/*
 * Turns one ChangeStatusInfo selection into a CommitSource for a two-sided comparison. Both
 * getNode and openNodes choose the two sides from the node's kind and mode. For a working-tree
 * location, the sides are index against working file when the mode affects the working tree, and
 * default ref against index otherwise. For a commit location, the sides are the original ref from
 * ChangeStatusInfo.pairOf against the commit's content. write and writeHistory accept only
 * working-tree nodes and delegate to CommitSource helpers, and GitException is rethrown as
 * IOException.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangeDiffSource implements CommitSource
{
	private final ChangeStatusInfo node;
	private final RepoPaths repository;
	private final DateFormat dateFormat;

	public ChangeDiffSource(ChangeStatusInfo node, RepoPaths repository, DateFormat dateFormat)
	{
		this.node = node;
		this.repository = repository;
		// Every CompareSideInput call that builds a side receives this format.
		this.dateFormat = dateFormat;
	}

	@Override
	public RepoPaths getRepository()
	{
		return repository;
	}

	@Override
	public FsPath getRef()
	{
		return node.getRef();
	}

	@Override
	public Object getKey()
	{
		// The key is built from six node values, so two sources wrapping equal node values produce
		// equal ChangeKey objects even when they are separate instances.
		return new ChangeKey(node.getRepo(), node.getRef(), node.getPayload(), node.getKind(), node.getTarget(), node.getMode());
	}

	@Nullable
	@Override
	public TreeEntryInfo getInfo(RepositoryClient client) throws GitStateException
	{
		FsPath path = node.getRef();
		FileLocation location = node.getKind();
		ResetScope mode = node.getMode();
		// A tree entry is looked up only for a conflicted working-tree node whose mode touches the
		// working tree; every other combination returns null.
		if ((location == FileLocation.WORKSPACE) && ResetScope.affectsWorkingTree(mode) && node.isConflicted())
			return TreeEntryInfo.find(path, client.openRepository());
		return null;
	}

	@Override
	public @Nullable SnapshotPair getNode(GitCatFilter filter) throws IOException
	{
		try
		{
			FsPath path = node.getRef();
			FileLocation location = node.getKind();
			ResetScope mode = node.getMode();
			if (location == FileLocation.WORKSPACE)
			{
				// working tree changes: index against the working tree file
				if (ResetScope.affectsWorkingTree(mode))
				{
					FileSnapshot indexSnapshot = FileSnapshot.createForSnapshot(path, this.repository, TreeRef.INDEX, filter);
					// The working-file snapshot receives the index snapshot it is compared
					// against, and the index side is placed first in the pair.
					FileSnapshot workingTreeSnapshot = FileSnapshot.createForPath(path, this.repository, filter, indexSnapshot);
					return FileSnapshot.pairOf(indexSnapshot, workingTreeSnapshot);
				}

				// staged changes: default ref against the index
				FileSnapshot indexSnapshot = FileSnapshot.createForSnapshot(path, repository, TreeRef.INDEX, filter);
				// When the node has an origin path (for example a staged rename), the default-ref
				// content is read under that path and the index content under the current path.
				FileSnapshot headSnapshot = FileSnapshot.createForSnapshot(node.getOrigin() != null ? node.getOrigin() : path, repository, TreeRef.DEFAULT_REF, filter);
				return FileSnapshot.pairOf(headSnapshot, indexSnapshot);
			}

			// A location that is not WORKSPACE is cast to CommitHolder, so any other location type
			// fails here with ClassCastException.
			FileSnapshot origin = FileSnapshot.createForSnapshot(path, this.repository, TreeRef.ofCommit(((CommitHolder)location).getCommitId()), filter);
			Pair<FsPath, CommitHolder> originalRef = ChangeStatusInfo.pairOf(node);
			// Without an original ref, the second snapshot is requested with a null tree ref and
			// the node's own path.
			TreeRef commit = (originalRef != null) ? TreeRef.ofCommit(originalRef.second.getCommitId()) : null;
			FileSnapshot currentSnapshot = FileSnapshot.createForSnapshot(originalRef != null ? originalRef.first : path, this.repository, commit, filter);
			// The original-ref side leads and the commit side follows, as in the workspace
			// branches where the older content comes first.
			return FileSnapshot.pairOf(currentSnapshot, origin);
		}
		catch (GitException e)
		{
			throw new IOException(e);
		}
	}

	@Override
	public FileSourcePair openNodes(GitCatFilter filter, boolean writeable, boolean empty) throws IOException
	{
		try
		{
			FsPath path = node.getRef();
			FileLocation location = node.getKind();
			ResetScope mode = node.getMode();
			ContentStreamSource openOne;
			ContentStreamSource openTwo;
			boolean discardOne;
			boolean writableOne;
			boolean writableTwo;
			// In working-tree mode, side one is the file on disk, is always writable and is marked
			// for discard; side two is writable only when CompareSideInput reports true.
			if (ResetScope.affectsWorkingTree(mode))
			{
				Path workingFile = FileSystemUtil.resolvePath(filter.getRepository5().getDirectory(), path);
				Pair<ContentStreamSource, Boolean> created = CompareSideInput.forPath(workingFile, filter, path, this.dateFormat);
				openOne = (created != null) ? created.first : null;
				discardOne = true;
				writableOne = true;
				writableTwo = (created != null) && Boolean.TRUE.equals(created.second);
			}
			else
			{
				openOne = resolveSource(path, location, mode, filter, dateFormat);
				discardOne = false;
				writableOne = false;
				// Outside working-tree mode, side one comes from resolveSource and stays
				// read-only, and side two may be edited only in index mode.
				writableTwo = (mode == ResetScope.index);
			}

			Pair<FsPath, CommitHolder> originalRef = ChangeStatusInfo.pairOf(node);
			// An original ref from pairOf takes priority over the node's location when choosing
			// side two.
			if (originalRef != null)
			{
				openTwo = resolveSource(originalRef.first, originalRef.second, null, filter, dateFormat);
			}
			else if (location == FileLocation.WORKSPACE)
			{
				FsPath originPath = node.getOrigin();
				if (originPath == null)
					originPath = node.getRef();

				if (ResetScope.affectsWorkingTree(mode))
				{
					openTwo = CompareSideInput.createContent(originPath, dateFormat, filter);
				}
				else if (mode == ResetScope.index)
				{
					openTwo = CompareSideInput.compare(filter, originPath, TreeRef.DEFAULT_REF, dateFormat);
				}
				else
				{
					// A workspace node must be in working-tree or index mode; any other mode is
					// rejected.
					throw new BugException();
				}
			}
			else
			{
				openTwo = null;
			}

			// Writable flags survive only when both sides opened and the caller did not pass
			// writeable. For example, a null side two clears both flags. Side two is passed first
			// to FileSourcePair.
			boolean pair = (openTwo != null) && (openOne != null) && !writeable;
			return new FileSourcePair(openTwo, openOne, writableOne && pair, writableTwo && pair, discardOne, empty, filter);
		}
		catch (GitException e)
		{
			throw new IOException(e);
		}
	}

	@Override
	public void write(@NotNull TextLines lines, @NotNull WriterFactory factory, @NotNull LineSeparator separator, @NotNull RepositoryClient client) throws IOException
	{
		if (lines == null)
			$$$reportNull$$$0(0);
		if (factory == null)
			$$$reportNull$$$0(1);
		if (separator == null)
			$$$reportNull$$$0(2);
		if (client == null)
			$$$reportNull$$$0(3);
		ResetScope mode = node.getMode();
		// Only workspace nodes in a working-tree mode can be written; both checks throw
		// BugException otherwise.
		if (node.getKind() != FileLocation.WORKSPACE)
			throw new BugException();

		if (!ResetScope.affectsWorkingTree(mode))
			throw new BugException();

		CommitSource.writeRef(new ChangedEvent(node.getRepo(), node.getRef()), node.getOrigin(), lines, factory, separator, client);
	}

	@Override
	public void writeHistory(@NotNull TextLines lines, @NotNull WriterFactory factory, @NotNull LineSeparator separator, @NotNull RepositoryClient client) throws IOException
	{
		if (lines == null)
			$$$reportNull$$$0(4);
		if (factory == null)
			$$$reportNull$$$0(5);
		if (separator == null)
			$$$reportNull$$$0(6);
		if (client == null)
			$$$reportNull$$$0(7);
		ResetScope mode = node.getMode();
		if (node.getKind() != FileLocation.WORKSPACE)
			throw new BugException();

		// Working-tree history is written as a snapshot; index history is written from the ref
		// with no origin path.
		if (ResetScope.affectsWorkingTree(mode))
			CommitSource.writeSnapshot(new ChangedEvent(node.getRepo(), node.getRef()), lines, factory, separator);
		else
			CommitSource.writeRef(new ChangedEvent(node.getRepo(), node.getRef()), null, lines, factory, separator, client);
	}

	public ChangeStatusInfo getSelection()
	{
		return node;
	}

	/**
	 * Produces index content for a workspace node in index mode, or checkout content for a commit
	 * location; every other combination throws BugException.
	 */
	private static @Nullable ContentStreamSource resolveSource(@NotNull FsPath path, @NotNull FileLocation location, @Nullable ResetScope mode, @NotNull GitCatFilter filter, @NotNull DateFormat dateFormat) throws GitException
	{
		if (path == null)
			$$$reportNull$$$0(8);
		if (location == null)
			$$$reportNull$$$0(9);
		if (filter == null)
			$$$reportNull$$$0(10);
		if (dateFormat == null)
			$$$reportNull$$$0(11);

		if (location == FileLocation.WORKSPACE)
		{
			if (ResetScope.affectsWorkingTree(mode))
				throw new BugException();

			if (mode == ResetScope.index)
				return CompareSideInput.createContent(path, dateFormat, filter);

			throw new BugException();
		}

		if (location instanceof CommitHolder)
		{
			Sha1Digest commit = ((CommitHolder)location).getCommitId();
			return resolveCheckout(new CheckoutParams(commit, path), filter, dateFormat);
		}

		throw new BugException();
	}

	private static @Nullable ContentStreamSource resolveCheckout(@NotNull CheckoutParams checkout, @NotNull GitCatFilter filter, @NotNull DateFormat dateFormat) throws GitException
	{
		if (checkout == null)
			$$$reportNull$$$0(12);
		if (filter == null)
			$$$reportNull$$$0(13);
		if (dateFormat == null)
			$$$reportNull$$$0(14);
		return CompareSideInput.compare(filter, checkout.getPath(), TreeRef.ofCommit(checkout.getCommitId()), dateFormat);
	}

	/**
	 * Always throws IllegalArgumentException, naming the argument position selected by the check
	 * index.
	 */
	private static void $$$reportNull$$$0(int index)
	{
		Object[] args = new Object[1];
		switch (index)
		{
			case 1:
			case 5:
			case 9:
			case 13:
				args[0] = "1";
				break;
			case 2:
			case 6:
			case 14:
				args[0] = "2";
				break;
			case 3:
			case 7:
			case 10:
				args[0] = "3";
				break;
			case 11:
				args[0] = "4";
				break;
			default:
				args[0] = "0";
				break;
		}

		String message = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
