package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;

/**
 * Collects only the root's direct children. Subdirectories are added but never entered.
 */
class CollectVisitor extends SimpleFileVisitor {

	final Path root;
	final boolean failOnRootError;
	final Function namer;
	final List collected;

	CollectVisitor(
		Path root,
		boolean failOnRootError,
		Function namer,
		List collected
	) {
		this.root = root;
		this.failOnRootError = failOnRootError;
		this.namer = namer;
		this.collected = collected;
	}

	public FileVisitResult collectDirectory(
		Path dir,
		BasicFileAttributes attrs
	) throws IOException {
		// The root itself is entered but never collected.
		if (Objects.equals(dir, root)) {
			return CONTINUE;
		}

		// collect the directory itself without descending into it
		collect(dir);
		return SKIP_SUBTREE;
	}

	public FileVisitResult collectFile(
		Path file,
		BasicFileAttributes attrs
	) throws IOException {
		collect(file);
		return CONTINUE;
	}

	public FileVisitResult collectFailure(
		Path file,
		IOException exc
	) throws IOException {
		// With failOnRootError false, an error on the root is rethrown. With true, the root is
		// handled like any other failing entry.
		if ((!failOnRootError) && Objects.equals(file, root)) {
			throw exc;
		} else if (PathUtils.getFileNameChecked(file) == null) {
			// entries without a file name are logged and skipped
			FileUtils2.logger().error("File without name - " + file);
			return CONTINUE;
		} else {
			// Other failed entries are still collected, so unreadable children appear in the
			// result.
			collect(file);
			return CONTINUE;
		}
	}

	private void collect(Path file) throws IOException {
		// An IOException from the name mapping ends the walk.
		final Path target = FileUtils2.applyNameMapping(file, namer);
		collected.add(target);
	}

	@Override
	public FileVisitResult visitFileFailed(Object file, IOException exc) throws IOException {
		return collectFailure((Path) file, exc);
	}

	@Override
	public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
		return collectFile((Path) file, attrs);
	}

	@Override
	public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
		return collectDirectory((Path) dir, attrs);
	}

}
