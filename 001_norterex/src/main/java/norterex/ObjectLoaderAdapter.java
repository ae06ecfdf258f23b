/*
 * Presents a BlobObject as BlobContent by forwarding size, byte and stream-read calls to the blob.
 * Only the blob is stored.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/* package */ class ObjectLoaderAdapter implements BlobContent {
	final BlobObject blob;

	ObjectLoaderAdapter(GitRepository repo, BlobObject blob) {
		this.blob = blob;
	}

	@Override
	public long getSize() {
		return blob.getSize();
	}

	@Nullable @Override
	public byte[] getBytes() {
		return blob.getData();
	}

	@Nullable @Override
	public Object read(StreamReadCallback callback) throws GitException {
		return blob.read(callback);
	}
}
