/*
 * Lets a rename matcher compute one untracked file's content hash on demand: hash() hashes the
 * stored blob source through the hasher and hands the opened stream to the caller's callback.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

class ContentHashSupplier implements ContentHasher
{
	final GitBlobHasher hashReader;
	final BlobHashSource blobEntry;

	ContentHashSupplier( StatusRenameDetector renameDetector, GitBlobHasher hashReader, BlobHashSource blobEntry )
	{
		this.hashReader = hashReader;
		this.blobEntry = blobEntry;
	}

	@Nullable
	@Override
	public Object hash( StreamReadCallback consumer ) throws GitException
	{
		Object hash;
		try
		{
			hash = this.hashReader.hashSource( this.blobEntry, null, Cancellable.NOT_CANCELLED, ( stream, length ) -> consumer.consume( stream ), null );
		}
		catch ( IOException e )
		{
			// I/O failures surface as GitException, the only checked exception hash declares.
			throw new GitException( e );
		}
		return hash;
	}
}
