package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source entry that compares the revision of a file entry with the revision resolved
 * by {@link #resolveParams(BaseCommitNode)}.
 */
final class RevisionComparisonSource implements CommitSource {

	private final BaseCommitNode node;
	private final DateFormatFactory dateFormatFactory;

	public RevisionComparisonSource(@NotNull BaseCommitNode node, @NotNull DateFormatFactory dateFormatFactory) {
		this.node = node;
		this.dateFormatFactory = dateFormatFactory;
	}

	@Override
	public RepoPaths getRepository() {
		return node.getRepo();
	}

	@Override
	public FsPath getRef() {
		return node.getRevision();
	}

	@Override
	public Object getKey() {
		return node;
	}

	@Override
	@Nullable
	public TreeEntryInfo getInfo(RepositoryClient env) {
		// This source never supplies tree entry info.
		return null;
	}

	@Override
	@Nullable
	public SnapshotPair getNode(GitCatFilter filter) throws IOException {
		try {
			FsPath path = this.node.getRevision();
			FileLocation location = this.node.getInfo().getFirst();
			RepoPaths repo = this.node.getRepo();
			// The entry's location must be a CommitHolder, or the cast throws; this snapshot is the
			// current side at that commit.
			FileSnapshot snapshot = FileSnapshot.createForSnapshot(path, repo, TreeRef.ofCommit(((CommitHolder) location).getCommitId()), filter);

			CheckoutParams params = resolveParams(this.node);
			// The resolved side goes first in the pair; with no resolved commit its snapshot gets
			// a null tree reference.
			return FileSnapshot.pairOf(
					FileSnapshot.createForSnapshot(
							params != null ? params.getPath() : path,
							repo,
							params != null ?
									TreeRef.ofCommit(params.getCommitId()) :
									null,
							filter
					),
					snapshot
			);
		} catch (GitException ex) {
			// Git failures reach callers only as IOException.
			throw new IOException(ex);
		}
	}

	@Override
	public FileSourcePair openNodes(GitCatFilter filter, boolean ignoreEol, boolean ignoreWhiteSpace) throws IOException {
		try {
			DateFormat format = this.dateFormatFactory.getDefaultFileName().getDateFormat();
			CommitHolder marker = (CommitHolder) this.node.getInfo().getFirst();
			CompareContent current = CompareSideInput.compare(filter, this.node.getRevision(), TreeRef.ofCommit(marker.getCommitId()), format);

			CheckoutParams params = resolveParams(this.node);
			// As in getNode, the parent side uses the resolved path, not the entry's own revision
			// path; it is null when nothing resolves.
			CompareContent parent = params != null ? CompareSideInput.compare(filter, params.getPath(), TreeRef.ofCommit(params.getCommitId()), format) : null;
			return new FileSourcePair(
					parent,
					current,
					false,
					false,
					false,
					ignoreWhiteSpace,
					filter
			);
		} catch (GitException ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * Writing is not supported for sources displaying a revision.
	 *
	 * @throws BugException
	 */
	@Override
	public void write(
			@NotNull TextLines text,
			@NotNull WriterFactory encoding,
			@NotNull LineSeparator separator,
			@NotNull RepositoryClient env) {
		throw new BugException();
	}

	/**
	 * Not supported for sources displaying a revision.
	 *
	 * @throws BugException
	 */
	@Override
	public void writeHistory(
			@NotNull TextLines text,
			@NotNull WriterFactory encoding,
			@NotNull LineSeparator separator,
			@NotNull RepositoryClient env) {
		throw new BugException();
	}

	/**
	 * Resolves the other side of the comparison: the commit of the entry's first diff marker,
	 * or for blob entries without one, the first parent id.
	 */
	@Nullable
	private static CheckoutParams resolveParams(@NotNull BaseCommitNode node) {
		NodePair info = node.getInfo();
		RenameInfo parent = node.getParent();
		// The parent's path when the entry has a parent, otherwise the entry's own revision path.
		FsPath path = parent != null ? parent.getOldPath() : node.getRevision();
		CommitHolder marker = info.getSecond();
		Sha1Digest commitId;
		if (node instanceof BlobDiffEntry blobEntry) {
			List list = blobEntry.getParentIds();
			Sha1Digest firstParentId = list.size() > 0 ? (Sha1Digest) list.getFirst() : null;
			// Blob entries prefer the first marker's commit and fall back to the first parent id;
			// with neither, the result is null.
			commitId = marker != null ? marker.getCommitId() : firstParentId;
		} else {
			// Other entries must have a first marker, or requireNotNull fails.
			commitId = Assertions.requireNotNull(marker).getCommitId();
		}
		return commitId != null ? new CheckoutParams(commitId, path) : null;
	}

}
