/*
 * Copy handler that passes the stream to the caller's callback, stores its result in the shared
 * holder and marks success. A CancelException from the callback is swallowed and leaves success
 * false; a GitException is rethrown wrapped in IOException to fit the copy signature.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

class ResultReader implements CopyHandler {

	final Object[] results;
	final StreamReadCallback consumer;
	final AtomicBoolean succeeded;

	ResultReader(FilteredContent content, Object[] results, StreamReadCallback consumer, AtomicBoolean succeeded) {
		this.results = results;
		this.consumer = consumer;
		this.succeeded = succeeded;
	}

	@Override
	public void finish() {
	}

	@Override
	public void copy(InputStream input) throws IOException {
		try {
			this.results[0] = this.consumer.consume(input);
			this.succeeded.set(true);
		} catch (CancelException e) {
		} catch (GitException e) {
			throw new IOException(e);
		}
	}

}
