package norterex;

import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The three streams a git process is connected to.
 */
public interface ProcessStreamsSource {
	/**
	 * Receives the process's standard output; getStdin supplies what it reads.
	 */
	@NotNull
	OutputStream getStdout();

	@NotNull
	OutputStream getStderr();

	@NotNull
	InputStream getStdin();
}
