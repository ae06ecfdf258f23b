package norterex;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

/**
 * Custom file collector, which prevents common .lock files from being mis-interpreted as refs.
 */
class RepoFileCollector extends SimpleFileVisitor {
    final Path root;
    final Boolean nameFilter;
    final List files;

    RepoFileCollector(final Path root, final Boolean _nameFilter, final List _files) {
        this.root = root;
        this.nameFilter = _nameFilter;
        this.files = _files;
    }

    /**
     * Uses the root-relative path with '/' on every platform, so "refs\heads\main" becomes
     * "refs/heads/main".
     */
    public FileVisitResult collectFile(final Path _file, final BasicFileAttributes _attrs) {
        //Get the relative path
        final var displayName = root.relativize(_file).toString().replace(File.separatorChar, '/');

        //Drop common .lock files
        if (displayName.endsWith(".lock")) {
            return FileVisitResult.CONTINUE;
        }

        // A null filter keeps every file; TRUE keeps only per-repo refs and FALSE keeps only the
        // others.
        if (nameFilter != null && nameFilter != RefFileStore.isPerRepoRef(displayName)) {
            //Drop if this is not from our target file set
            return FileVisitResult.CONTINUE;
        }

        //Finally, add this file to the list
        if (_attrs.isRegularFile()) {
            files.add(new RefWalkTarget(displayName, _file));
        }

        // Always continues, so skipping one file never ends the walk.
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(final Object file, final BasicFileAttributes attrs) {
        return collectFile((Path) file, attrs);
    }
}
