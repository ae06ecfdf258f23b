package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Reads an output stream of a started process to its end and logs each line, so the process
 * cannot block on a full pipe.
 */
final class StreamPumper implements Runnable {
	@NotNull
	private final String name;
	@NotNull
	private final InputStream in;

	StreamPumper(@NotNull String name, @NotNull InputStream in) {
		this.name = name;
		this.in = in;
	}

	@Override
	public void run() {
		// Lines are decoded as UTF-8 whatever the platform charset. The reader and the stream are
		// closed at the end or on failure.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				Updater.log.info(name + ": " + line);
			}
		} catch (IOException e) {
			// A read error ends pumping with a warning and is not rethrown.
			Updater.log.warn(name + ": " + e.getMessage());
		}
	}
}
