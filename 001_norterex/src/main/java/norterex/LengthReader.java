/*
 * Copy handler that only counts the bytes of the stream it receives and stores the total in the
 * shared one-element array.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

class LengthReader implements CopyHandler {

	final long[] lengthHolder;

	LengthReader(FilteredContent content, long[] lengthHolder) {
		this.lengthHolder = lengthHolder;
	}

	@Override
	public void finish() {
	}

	@Override
	public void copy(InputStream input) throws IOException {
		this.lengthHolder[0] = FileUtils2.countBytes(input);
	}

}
