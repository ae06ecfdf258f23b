/*
 * Rewrites person identities through a mailmap that is built on the first map call and cached in
 * delegate. Sources are layered in order: the .mailmap file in the base directory, then the blob
 * named by mailmap.blob, then the file named by mailmap.file. Each later source is parsed on top
 * of the earlier result. reload re-reads config, checks that the configured file path resolves,
 * and clears the cache so the next map call rebuilds it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MailmapMapper implements PersonMapper {
	private static final Logger2 LOG = Log.getLogger("norterex.core.mailmap");
	@NotNull
	private final RepositoryLayout repo;
	@NotNull
	private final GitConfigLayer attributes;
	@NotNull
	private final ObjectDatabase objectDb;
	@NotNull
	private final RefFileStore revisionResolver;
	/**
	 * Null means not yet built. Once set, it is reused until reload clears it.
	 */
	private PersonMapper delegate;

	public MailmapMapper(@NotNull RepositoryLayout repo, @NotNull GitConfigLayer attributes, @NotNull ObjectDatabase objectDb, @NotNull RefFileStore revisionResolver) {
		this.repo = repo;
		this.attributes = attributes;
		this.objectDb = objectDb;
		this.revisionResolver = revisionResolver;
	}

	@Override
	@NotNull
	public PersonIdent2 map(@NotNull PersonIdent2 id) {
		// Loaded once; on load errors it falls back to DEFAULT until reload resets the
		// delegate.
		PersonMapper mapper = this.delegate;
		if (mapper == null) {
			try {
				Mailmap mailmap = this.loadMailmap();
				// With no sources, the identity mapper is cached, so identities pass through
				// unchanged without rebuilding on every call.
				mapper = mailmap != null ? mailmap : PersonMapper.IDENTITY;
			} catch (GitConfigException | ConfigException | IOException e) {
				LOG.warn(e.getMessage());
				mapper = IDENTITY;
			}
			this.delegate = mapper;
		}

		return mapper.map(id);
	}

	public void reload() throws RepositoryException {
		this.attributes.loadIfNeeded();

		try {
			// Called only for its exception: a mailmap.file path that fails to resolve surfaces as
			// RepositoryException, and the cached delegate is left untouched.
			this.resolveMailmapFile(this.getBaseDir());
		} catch (IOException e) {
			throw new RepositoryException(e);
		}

		this.delegate = null;
	}

	@Nullable
	private Mailmap loadMailmap() throws GitConfigException, IOException, ConfigException {
		Path baseDir = this.getBaseDir();
		Mailmap mailmap = null;

		Path mailmapFile = baseDir.resolve(".mailmap");
		if (Files.isRegularFile(mailmapFile)) {
			mailmap = Mailmap.fromFile(mailmapFile, null);
		}

		this.attributes.loadIfNeeded();
		String blobExpression = this.attributes.getValue("mailmap", null, "blob");
		// Without a worktree, the mailmap is read from HEAD:.mailmap unless mailmap.blob is set.
		if (blobExpression == null && this.repo.getWorktreeDir() == null) {
			blobExpression = "HEAD:.mailmap";
		}

		if (blobExpression != null) {
			try {
				Sha1Digest commitId = ObjectResolver.resolveTreeish(blobExpression, this.objectDb, this.revisionResolver);
				// An expression that resolves to nothing is skipped, leaving the file-based
				// result.
				BlobObject blobObject = commitId != null ? (BlobObject) this.objectDb.openObject(commitId, ObjectType.blob) : null;
				if (blobObject != null) {
					// Copied to a final local because the lambda needs an effectively final value
					// while mailmap is reassigned.
					final Mailmap base = mailmap;
					mailmap = (Mailmap) blobObject.read(in -> Mailmap.fromStream(in, base));
				}
			} catch (GitException e) {
				// Blob failures are only logged, while file and config errors propagate to map.
				LOG.warn(e.getMessage());
			}
		}

		Path configured = this.resolveMailmapFile(baseDir);
		if (configured != null && Files.isRegularFile(configured)) {
			mailmap = Mailmap.fromFile(configured, mailmap);
		}

		return mailmap;
	}

	@NotNull
	private Path getBaseDir() {
		Path path = this.repo.getWorktreeDir();
		if (path == null) {
			path = this.repo.getGitDir();
		}

		return path;
	}

	@Nullable
	private Path resolveMailmapFile(Path baseDir) throws IOException {
		String file = this.attributes.getValue("mailmap", null, "file");
		return file != null ? PathUtils.resolveChild(baseDir, file) : null;
	}
}
