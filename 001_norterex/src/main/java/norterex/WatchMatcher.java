/*
 * Decides whether an event covers a path: EXACT needs the same path, PARENT also accepts the
 * path's parent, RECURSIVE accepts any path PathConverter can relativize against the event path,
 * and other kinds throw.
 */
package norterex;

import java.nio.file.Path;

public class WatchMatcher
{
	public static boolean matches(FileEvent event, Path path)
	{
		final Path eventPath = event.path();
		final ChangeType kind = event.kind();
		if (kind == ChangeType.EXACT)
		{
			return eventPath.equals(path);
		}
		else if (kind == ChangeType.PARENT)
		{
			return eventPath.equals(path) || eventPath.equals(path.getParent());
		}
		else if (kind == ChangeType.RECURSIVE)
		{
			return PathConverter.relativize(eventPath, path) != null;
		}
		else
		{
			throw new BugException();
		}
	}
}
