/*
 * Supplies an input stream read from one fixed file path, and prints as that path's absolute form.
 */
package norterex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class FileLicenseSource implements InputStreamOpener {
	private final Path path;

	public FileLicenseSource(@NotNull Path path) {
		this.path = path;
	}

	@Override
	@NotNull
	public InputStream open() throws IOException {
		try {
			return Files.newInputStream(path);
		} catch (NoSuchFileException e) {
			throw new FileNotFoundException(path.toString());
		}
	}

	@Override
	public String toString() {
		return PathUtils.getAbsolutePath(path);
	}

}
