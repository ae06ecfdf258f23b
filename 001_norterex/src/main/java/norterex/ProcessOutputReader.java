/*
 * Reads a child process stream byte by byte and logs each completed line with the prefix, dropping
 * carriage returns so CRLF and LF output log the same way.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

final class ProcessOutputReader extends SafeRunnable {
	private final String prefix;
	private final InputStream stream;

	ProcessOutputReader(@NotNull String prefix, @NotNull InputStream stream) {
		this.prefix = prefix;
		this.stream = stream;
	}

	@Override
	protected void runTask() {
		StringBuilder line = new StringBuilder();

		try {
			int ch = stream.read();
			while (ch != -1) {
				if (ch != '\r') {
					if (ch == '\n') {
						Updater.log.info(prefix + ": " + line.toString());
						line = new StringBuilder();
					} else {
						// Each byte is cast to a char, so a multi-byte character shows up as
						// several separate chars.
						line.append((char) ch);
					}
				}

				ch = stream.read();
			}
		} catch (IOException e) {
			// A read error ends the loop and is logged under the prefix.
			Updater.log.error("error reading " + prefix, e);
		}
	}

	@Override
	public String toString() {
		return prefix;
	}
}
