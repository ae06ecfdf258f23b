/*
 * Gathers every path under a root into a list the caller owns, passing each one through a name
 * mapping first. Directories are added on pre-visit, except the root itself. Files are added on
 * visit. Entries whose visit failed are added as well, so an unreadable entry is listed instead of
 * stopping the walk. Post-visit adds nothing, so each directory appears once, before its contents.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.function.Function;

import static java.nio.file.FileVisitResult.CONTINUE;

class ListVisitor implements FileVisitor {
	final Path root;
	final Function namer;
	/**
	 * Mutated in place; the caller reads the results from it after the walk.
	 */
	final List collected;

	ListVisitor(Path root, Function namer, List collected) {
		this.root = root;
		this.namer = namer;
		this.collected = collected;
	}

	public FileVisitResult collectDirectory(
		Path dir,
		BasicFileAttributes attrs
	) throws IOException {
		// Uses equals, so any equal Path for the root is skipped, not only the same instance.
		if (!root.equals(dir)) {
			collect(dir);
		}
		return CONTINUE;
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
		collect(file);
		return CONTINUE;
	}

	public FileVisitResult finishDirectory(Path dir, IOException exc) {
		return CONTINUE;
	}

	private void collect(Path file) throws IOException {
		// The mapped path is stored, not the visited one.
		final Path target = FileUtils2.applyNameMapping(file, namer);
		collected.add(target);
	}

	@Override
	public FileVisitResult postVisitDirectory(Object dir, IOException exc) {
		return finishDirectory((Path) dir, exc);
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
