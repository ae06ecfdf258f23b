/*
 * Process streams whose stdin is a given byte stream, used to pass NUL-separated pathspecs to Git
 * with --pathspec-from-file=-.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class PathspecStdinInput extends ProcessStreams {
	final ByteArrayInputStream stream;
	
	PathspecStdinInput(PathspecCommand PathspecCommand, OutputListener listener, ByteArrayInputStream stream) {
		super(listener);
		
		this.stream = stream;
	}
	
	@Override
	public InputStream getStdin() {
		return stream;
	}

}
