package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Task to operate on a path.
 */
public interface PathOperation
{
	/**
	 * isDirectoryOrBundle lets callers treat a bundle like a directory; the result is reported
	 * through the callback, not returned.
	 */
	void process (@NotNull Path path,
				  boolean isDirectoryOrBundle,
				  @NotNull ShellScope context,
				  @NotNull BooleanDispatcher callback);
}
