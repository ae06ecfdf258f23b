/*
 * Reads a path's Unix change time in nanoseconds without following symlinks, returning -1 when the
 * attribute is absent, unreadable or not supported by the file system.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

public class FileTimes {

	public static long getChangeTimeNanos(Path path) {
		try {
			FileTime changeTime = (FileTime)Files.getAttribute(path, "unix:ctime", new LinkOption[]{LinkOption.NOFOLLOW_LINKS});
			return changeTime != null ? changeTime.to(TimeUnit.NANOSECONDS) : -1L;
		} catch (IOException | UnsupportedOperationException e) {
			return -1L;
		}
	}

}
