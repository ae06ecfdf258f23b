/*
 * Passes the filter's output to the real handler. With buffering, it first reads the whole output
 * into the owning FilteredContent's cachedBytes and then replays those bytes, so later reads skip
 * the command.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class FilteringStreamHandler implements CopyHandler {

	final CopyHandler delegate;

	final FilteredContent filter;

	FilteringStreamHandler(FilteredContent filter, CopyHandler delegate) {
		this.filter = filter;
		this.delegate = delegate;
	}

	@Override
	public void finish() {
	}

	@Override
	public void copy(InputStream input) throws IOException {
		if (this.filter.needsBuffering) {
			this.filter.cachedBytes = FileUtils2.readAllBytes(input);
			this.delegate.copy(new ByteArrayInputStream(this.filter.cachedBytes));
		} else {
			this.delegate.copy(input);
		}

	}

}
