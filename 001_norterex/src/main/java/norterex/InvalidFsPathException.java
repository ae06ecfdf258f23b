/*
 * Wraps an IOException for a path and quotes the path in the message; the cause's message becomes
 * the detail when it differs.
 */
package norterex;

import java.io.IOException;

public class InvalidFsPathException extends GitException {
	public InvalidFsPathException(FsPath file, IOException e) {
		super("Invalid file system path '" + file + "'", e);
	}
}
