package bootloader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class PathCleaner {
	/**
	 * Deletes the file, or the directory with all it contains; a missing path is left alone.
	 */
	public static void delete(@NotNull Path path) throws IOException {
		// With NOFOLLOW_LINKS, a link to a folder is deleted as a link; its target's contents are
		// kept.
		if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
			// The listing is collected and closed before anything in it is deleted.
			List<Path> children = new ArrayList<>();
			try (Stream<Path> stream = Files.list(path)) {
				stream.forEach(children::add);
			}
			for (Path child : children) {
				delete(child);
			}
		}
		Files.deleteIfExists(path);
	}
}
