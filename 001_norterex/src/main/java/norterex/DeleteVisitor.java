/*
 * Deletes a directory tree entry by entry as the file walker reaches it: files and links in
 * visitFile, directories in postVisitDirectory once their contents are gone. Each deletion is
 * guarded. A file whose real path lies outside the root must be a symbolic link. Non-directory
 * names must pass nameFilter, and directory names must pass dirFilter. A failed guard throws
 * IOException, which ends the walk. Entries the walker cannot open are only logged, and the walk
 * goes on. The Object-typed overrides just cast and forward to the named Path methods.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.Predicate;

import static java.nio.file.FileVisitResult.CONTINUE;

/**
 * Raw FileVisitor, so the overrides take Object and cast to Path.
 */
class DeleteVisitor implements FileVisitor {
	final Path root;
	final Predicate nameFilter;
	final boolean followLinks;
	final Predicate dirFilter;

	DeleteVisitor(Path root, Predicate nameFilter, boolean followLinks, Predicate dirFilter) {
		this.root = root;
		this.nameFilter = nameFilter;
		this.followLinks = followLinks;
		this.dirFilter = dirFilter;
	}

	public FileVisitResult enterDirectory(Path dir, BasicFileAttributes attrs) {
		return CONTINUE;
	}

	public FileVisitResult deleteFile(
			Path file,
			BasicFileAttributes attrs
	) throws IOException {
		// toRealPath resolves links, so a link pointing out of the tree is allowed but a plain
		// file outside the root fails the assertion.
		try {
			final boolean isLink = Files.isSymbolicLink(file);
			final Path realPath = file.toRealPath();
			Assertions.assertTrueDetail(
					realPath.startsWith(root) || isLink,
					"visitFile.3",
					file + ";" + realPath + ";" + root + ";" + isLink
			);
		} catch (IOException e) {
			// toRealPath throws for a dangling link; swallowing it lets such links still be
			// deleted, while any other unresolvable path rethrows.
			if (!Files.isSymbolicLink(file)) {
				throw e;
			}
		}

		final String fileName = file.getFileName().toString();
		// Files.isDirectory follows links, so a link to a directory skips the name check.
		if (!Files.isDirectory(file) && !nameFilter.test(fileName)) {
			throw new IOException(
					"'" + fileName + "' does not match recursive-deletion pattern."
			);
		}
		FileUtils2.deleteFile(file, followLinks);
		return CONTINUE;
	}

	public FileVisitResult logFailure(Path file, IOException e) {
		FileUtils2.logger().warn("Could not delete file/directory " + file, e);
		return CONTINUE;
	}

	public FileVisitResult deleteDirectory(
			Path dir,
			IOException exc
	) throws IOException {
		final String dirName = dir.getFileName().toString();
		// The root itself is also post-visited, so its own name must pass dirFilter or the walk
		// fails at the very end.
		if (!dirFilter.test(dirName)) {
			throw new IOException(
					"'" + dirName + "' does not match recursive-deletion pattern."
			);
		}
		// Files.delete removes only empty directories; it works here because every child was
		// deleted before this post-visit call.
		Files.delete(dir);
		return CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Object dir, IOException exc) throws IOException {
		return deleteDirectory((Path) dir, exc);
	}

	@Override
	public FileVisitResult visitFileFailed(Object file, IOException exc) {
		return logFailure((Path) file, exc);
	}

	@Override
	public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
		return deleteFile((Path) file, attrs);
	}

	@Override
	public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
		return enterDirectory((Path) dir, attrs);
	}

}
