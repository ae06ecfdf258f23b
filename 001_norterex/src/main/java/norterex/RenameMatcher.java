package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs removed and added files into renames, first by equal content id and then by similar
 * content. Removed files and added files from the index are read from the repository; added
 * working tree files are read again through their content hasher when their content is compared.
 */
final class RenameMatcher
{
	@NotNull
	private final GitRepository repository;
	@NotNull
	private final SimilarityUtil detector;
	private final Map<Sha1Digest, ContentHasher> hashedContents = new HashMap<>();
	private final Map<Sha1Digest, Long> sizes = new HashMap<>();

	/**
	 * Files larger than this many bytes are not compared by content.
	 */
	static int maxFileSize()
	{
		return SimilarityUtil.maxLength();
	}

	/**
	 * @param renameLimit at most this many added or removed files are compared by content; 0 for
	 *                    no limit
	 */
	RenameMatcher( @NotNull GitRepository repository, int renameLimit )
	{
		this.repository = repository;
		this.detector = new SimilarityUtil( renameLimit, new MatcherContentSource() );
	}

	/**
	 * A removed file whose former content is the repository blob with the given id.
	 */
	void addRemoved( @NotNull String path, @NotNull Sha1Digest id )
	{
		this.detector.addChange( FileEntry4.deleted( path, id ) );
	}

	/**
	 * An added file whose content is the repository blob with the given id.
	 */
	void addAdded( @NotNull String path, @NotNull Sha1Digest id )
	{
		this.detector.addChange( FileEntry4.added( path, id ) );
	}

	/**
	 * Same as {@link #addRemoved}, with the blob's size already known.
	 */
	void addSized( @NotNull String path, @NotNull Sha1Digest id, long size )
	{
		this.sizes.put( id, size );
		addRemoved( path, id );
	}

	/**
	 * An added file that is not in the repository: its content hash and where to read its content.
	 */
	void addHashed( @NotNull String path, @NotNull Sha1Digest hash, @NotNull ContentHasher content )
	{
		this.hashedContents.put( hash, content );
		this.detector.addChange( FileEntry4.added( path, hash ) );
	}

	/**
	 * The detected renames; each removed and each added path is in at most one pair.
	 */
	@NotNull
	List getPairs() throws GitException
	{
		List entries;
		try
		{
			entries = this.detector.detect( Defaults.NO_OP );
		}
		catch ( IOException e )
		{
			throw new GitException( e );
		}

		List pairs = new ArrayList();
		for ( FileEntry4 entry : ( List<FileEntry4> ) entries )
		{
			// Copies reuse a removed file that already has a pair, so only renames are reported.
			if ( entry.getChangeType() == DiffEntryChangeType.RENAME )
			{
				pairs.add( new RenamePair( entry.getOldPath(), entry.getOldId(), entry.getNewPath(), entry.getNewId(), entry.getScore() ) );
			}
		}
		return pairs;
	}

	/**
	 * Reads repository blobs, and the content of hashed files through their hasher.
	 */
	private final class MatcherContentSource implements BlobContentSource
	{
		@Override
		public long getSize( Sha1Digest blobId, int largeFilesBytesLimit ) throws IOException
		{
			Long size = sizes.get( blobId );
			if ( size != null )
			{
				return size;
			}
			try
			{
				return openContent( blobId, largeFilesBytesLimit ).getSize();
			}
			catch ( GitException e )
			{
				throw new IOException( e );
			}
		}

		@Override
		public BlobContent openContent( Sha1Digest blobId, int largeFilesBytesLimit ) throws IOException, MissingObjectException2
		{
			ContentHasher hasher = hashedContents.get( blobId );
			try
			{
				if ( hasher == null )
				{
					return repository.openBlobStream( blobId );
				}
				byte[] bytes = ( byte[] ) hasher.hash( ContentStreamSource::readBytes );
				return new HashedContent( bytes != null ? bytes : new byte[0] );
			}
			catch ( MissingObjectException2 e )
			{
				throw e;
			}
			catch ( GitException e )
			{
				throw new IOException( e );
			}
		}

		@Override
		public void close()
		{
		}
	}

	/**
	 * The content of a hashed file, read once into memory.
	 */
	private static final class HashedContent implements BlobContent
	{
		private final byte[] bytes;

		HashedContent( byte[] bytes )
		{
			this.bytes = bytes;
		}

		@Override
		public long getSize()
		{
			return this.bytes.length;
		}

		@Override
		public byte[] getBytes()
		{
			return this.bytes;
		}

		@Override
		public Object read( StreamReadCallback consumer ) throws GitException
		{
			return consumer.consume( new ByteArrayInputStream( this.bytes ) );
		}
	}
}
