/*
 * Gives a Git process fixed in-memory streams: stdout and stderr collect into byte buffers, and
 * stdin is read from a prepared byte array. PathCommand.runWithStdin uses it to pass
 * newline-separated relative paths with --stdin.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class InMemoryProcessStreams implements ProcessStreamsSource {
	final ByteArrayOutputStream stdout;
	final ByteArrayOutputStream stderr;
	final ByteArrayInputStream stdin;
	
	InMemoryProcessStreams(PathCommand PathCommand, ByteArrayOutputStream stdout, ByteArrayOutputStream stderr, ByteArrayInputStream stdin) {
		this.stdout = stdout;
		this.stderr = stderr;
		this.stdin = stdin;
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
		return stdin;
	}

}
