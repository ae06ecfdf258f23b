/*
 * Tests whether a directory has any entries by walking it and stopping at the first one. Every
 * callback funnels into checkPath. The first path that is not the root object sets the flag to
 * false and terminates the walk. An entry that fails to open still counts as content. For an empty
 * directory only the root is seen, so the flag keeps whatever value the caller gave it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.TERMINATE;

class EmptyCheckVisitor extends SimpleFileVisitor {

	final Path root;
	final BooleanFlag callback;

	EmptyCheckVisitor(Path root, BooleanFlag callback) {
		this.root = root;
		this.callback = callback;
	}

	public FileVisitResult checkDirectory(Path dir, BasicFileAttributes attrs) {
		return checkPath(dir);
	}

	public FileVisitResult checkFile(Path dir, BasicFileAttributes attrs) {
		return checkPath(dir);
	}

	public FileVisitResult checkFailure(Path file, IOException exc) {
		return checkPath(file);
	}

	// any entry other than the root itself means the directory is not empty
	private FileVisitResult checkPath(Path file) {
		// Reference comparison: it relies on the walker passing back the very Path instance it was
		// started with.
		if (file == root) {
			return CONTINUE;
		}

		callback.setValue(false);
		return TERMINATE;
	}

	@Override
	public FileVisitResult visitFileFailed(Object file, IOException exc) {
		return checkFailure((Path) file, exc);
	}

	@Override
	public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) {
		return checkFile((Path) file, attrs);
	}

	@Override
	public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
		return checkDirectory((Path) dir, attrs);
	}

}
