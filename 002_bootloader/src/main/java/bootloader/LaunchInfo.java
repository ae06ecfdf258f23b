package bootloader;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the bootloader starts: the main class and the jars to load it from.
 */
public class LaunchInfo {
	public final String mainClass;
	public final List<Path> classPath;

	public LaunchInfo(@NotNull String mainClass, @NotNull List<Path> classPath) {
		this.mainClass = mainClass;
		// The list is kept as given, so later changes by the caller show through.
		this.classPath = classPath;
	}
}
