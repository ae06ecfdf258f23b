/*
 * Supplies a git process with stdout and stderr streams capped by LimitedOutputStream, plus an
 * empty standard input, so diff output is gathered only up to the set limit.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

class LimitedProcessStreams
	implements ProcessStreamsSource
{
	final LimitedOutputStream stdout;
	final LimitedOutputStream stderr;

	LimitedProcessStreams(WorkTreeCommand workTreeCommand, LimitedOutputStream stdoutCollector, LimitedOutputStream stderrCollector) {
		this.stdout = stdoutCollector;
		this.stderr = stderrCollector;
	}

	@Override
	public OutputStream getStdout() {
		return stdout;
	}

	@Override
	public OutputStream getStderr() {
		return stderr;
	}

	@Override
	public InputStream getStdin() {
		// A new empty stream on each call; the process reads end of input at once.
		return new ByteArrayInputStream(new byte[] {
		});
	}
}
