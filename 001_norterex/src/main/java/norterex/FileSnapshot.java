/*
 * Builds immutable snapshots of one path, taken from the working tree or from a commit. Each holds
 * the file path, an optional id and content, and issue-link info read from the repository config.
 * createForPath and createForSnapshot return an empty snapshot (no id, no content, no link info)
 * when the entry is absent, or null when no snapshot applies. pairOf then joins two snapshots into
 * a SnapshotPair only when both exist and at least one carries an id.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileSnapshot {

	private static final Logger2 LOG = Log.getLogger("norterex.changes");

	@NotNull private final FilePath file;
	private final Sha1Digest document;
	private final Commit2 content;
	@NotNull private final IssueLinkResult info;

	@Nullable
	public static FileSnapshot createForPath(@NotNull FsPath file, @NotNull RepoPaths tree,
			@NotNull GitCatFilter context, @Nullable FileSnapshot previous) throws GitException {
		FileKind kind = FileSystemUtil.detectKind(tree.toPath(file));
		FilePath filePath = new FilePath(tree.toPath(file));

		// Any kind other than DIR gives an empty snapshot when a previous one exists and null
		// otherwise, so a caller holding a previous snapshot still gets an empty side to compare
		// against.
		if (kind != FileKind.DIR) {
			return previous != null ? new FileSnapshot(filePath, null, null, IssueLinkResult.none()) : null;
		}

		Commit2 commit = context.getWorktreeEntry(file);
		if (commit == null) {
			return previous != null ? new FileSnapshot(filePath, null, null, IssueLinkResult.none()) : null;
		}

		IssueLinkResult info = loadInfo(filePath, context);
		return new FileSnapshot(filePath, commit.getId(), commit, info);
	}

	@Nullable
	public static FileSnapshot createForSnapshot(@NotNull FsPath file, @NotNull RepoPaths tree,
			@Nullable TreeRef commitHash, @NotNull GitCatFilter context) throws GitException {
		FilePath filePath = new FilePath(tree.toPath(file));

		// Without a commit, the path is treated as absent on this side.
		if (commitHash == null) {
			return new FileSnapshot(filePath, null, null, IssueLinkResult.none());
		}

		EntryKind kind = context.getStatus(file, commitHash);
		// Only a missing entry or a submodule yields a snapshot; every other entry kind returns
		// null.
		if (kind == null || kind == EntryKind.SUBMODULE) {
			if (kind == null) {
				return new FileSnapshot(filePath, null, null, IssueLinkResult.none());
			}

			IssueLinkResult info = loadInfo(filePath, context);
			Pair2 mergeInfo = context.getMergeInfo(file, commitHash);
			// Pair2.second holds the id and first holds the data, the reverse of the
			// constructor's order.
			return new FileSnapshot(filePath, (Sha1Digest) mergeInfo.second, (Commit2) mergeInfo.first, info);
		} else {
			return null;
		}
	}

	@Nullable
	public static SnapshotPair pairOf(@Nullable FileSnapshot before, @Nullable FileSnapshot after) {
		if (before == null || after == null) {
			return null;
		}
		// When neither side has an id there is nothing to compare, so no pair is made.
		if (before.document == null && after.document == null) {
			return null;
		}
		return new SnapshotPair(before, after);
	}

	private FileSnapshot(@NotNull FilePath file,
			@Nullable Sha1Digest document,
			@Nullable Commit2 content,
			@NotNull IssueLinkResult info) {
		this.file = file;
		this.document = document;
		this.content = content;
		this.info = info;
	}

	@NotNull
	public FilePath getFile() {
		return file;
	}

	@Nullable
	public Sha1Digest getDocument() {
		return document;
	}

	@Nullable
	public Commit2 getContent() {
		return content;
	}

	@NotNull
	public IssueLinkResult getInfo() {
		return info;
	}

	public boolean hasDocument() {
		return document != null;
	}

	@NotNull
	private static IssueLinkResult loadInfo(@NotNull FilePath filePath, @NotNull GitCatFilter context) throws GitException {
		Path path = filePath.getRootPath();

		// Any GitException while opening the repository or reading its remotes is logged and falls
		// back to no link info; try-with-resources closes the repository.
		try {
			ConfigContext defOpts = context.getRepository5().getFileSystem();
			try (
					GitRepository repository = GitRepository.openRepository(
							path,
							GitRepository.requireAdminDir(path, defOpts.getDir()),
							defOpts)) {
				return IssueLinkResult.fromSource(repository, RemoteConfig.load(repository));
			}
		} catch (GitException e) {
			LOG.warn(e);
			return IssueLinkResult.none();
		}
	}
}
