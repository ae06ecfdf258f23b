/*
 * Answers size and content requests for one repository by reading objects from its store. Git
 * failures are rethrown as IOException, while MissingObjectException2 passes through unchanged.
 */
package norterex;

import java.io.IOException;

/* package */ class ObjectSizeProvider implements BlobContentSource {
	final GitRepository repo;

	ObjectSizeProvider(GitRepository repo) {
		this.repo = repo;
	}

	@Override
	public long getSize(Sha1Digest id, int offset) throws IOException {
		try {
			GitObject value = repo.objectStore.read(id, null);
			// A blob reports its stored size and a raw loaded object reports the length of its
			// data; every other object kind counts as 0.
			if (value instanceof BlobObject blob) {
				return blob.getSize();
			} else if (value instanceof RawObjectLoader raw) {
				return raw.getData().length;
			} else {
				return 0L;
			}
		} catch (GitException e) {
			throw new IOException(e);
		}
	}

	@Override
	public BlobContent openContent(Sha1Digest id, int offset) throws IOException, MissingObjectException2 {
		try {
			return repo.openBlobStream(id);
		} catch (MissingObjectException2 e) {
			throw e;
		} catch (GitException e) {
			throw new IOException(e);
		}
	}

	@Override public void close() {
	}
}
