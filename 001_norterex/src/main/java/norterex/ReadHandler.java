/*
 * Passes the consumer to readBlobNonNull as a content source for the stored position's commitId.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/** Reads a blob of the given position from the repository */
class ReadHandler implements InputStreamSource {
	final GitRepository session;
	final RepositoryPosition flow;
	final ObjectHolder messages;

	ReadHandler( GitRepository session, RepositoryPosition flow, ObjectHolder messages ) {
		this.session = session;
		this.flow = flow;
		this.messages = messages;
	}

	@Override
	public Object consumeWith( @NotNull StreamConsumer consumer ) throws IOException {
		try {
			return GitRepository.readBlobNonNull( this.session, this.flow.commitId, ContentStreamSource.fromProcessor( consumer ) );
		} catch ( GitException gitException ) {
			// The GitException is stored in the shared holder before being wrapped, so a caller
			// that only sees the IOException can still retrieve the original failure.
			this.messages.swapValue( gitException );
			throw new IOException( gitException );
		}
	}
}
