/*
 * Resolves packed-refs inside a given directory and reads it. The result is a PackedRefs holding
 * unmodifiable copies of the ref and unparsed lists, and I/O failures are rethrown as
 * RepositoryException.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PackedRefsFile {

	public PackedRefsFile(@NotNull Path dir) {
		this.path = dir.resolve("packed-refs");
	}


	public Path getPath() {
		return path;
	}


	public PackedRefs read() throws RepositoryException {
		try {
			ArrayList unparsed = new ArrayList<>();
			List refs = PackedRefs.read(path, unparsed);

			return new PackedRefs(path, List.copyOf(refs), List.copyOf(unparsed));
		} catch (IOException ex) {
			// I/O failures are wrapped so callers only handle RepositoryException.
			throw new RepositoryException(ex);
		}
	}


	private final Path path;

}
