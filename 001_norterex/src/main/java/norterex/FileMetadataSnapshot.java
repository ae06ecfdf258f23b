/*
 * Captures one file's kind, executable bit, modification time, size and symlink target into an
 * immutable object. load delegates to readEntry, which queries FileSystemUtil and the file system
 * once; the fields are final, so the values never refresh.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

class FileMetadataSnapshot {

	private final FsPath ref;
	private final Path path;

	private final FileKind type;

	private final long mtime;

	private final long ctime;

	private final String linkTarget;

	private final boolean executable;

	private final long size;

	public static FileMetadataSnapshot load(Path path, FsPath ref) throws GitException {
		return readEntry(path, ref);
	}

	private FileMetadataSnapshot(FsPath ref, Path path, FileKind type, long size, long mtime, long ctime, @Nullable String linkTarget, boolean executable) {
		this.ref = ref;
		this.path = path;
		this.type = type;
		this.size = size;
		this.mtime = mtime;
		this.ctime = ctime;
		this.linkTarget = linkTarget;
		this.executable = executable;
	}

	@Nullable
	public Path getPath() {
		return this.path;
	}

	public boolean isExecutable() {
		return this.executable;
	}

	@Nullable
	public String getLinkTarget() {
		return this.linkTarget;
	}

	public FileKind getType() {
		return this.type;
	}

	public long getMtime() {
		return this.mtime;
	}

	public long getCtime() {
		return this.ctime;
	}

	public long getSize() {
		return this.size;
	}

	private static FileMetadataSnapshot readEntry(Path path, FsPath ref) throws GitException {
		FileKind type = FileSystemUtil.detectKind(path);
		boolean executable = FileSystemUtil.isExecutable(path);

		long mtime;
		try {
			// Modification time is stored in nanoseconds; if it can't be read, the value becomes 0
			// and the snapshot is still built.
			mtime = Files.getLastModifiedTime(path).to(TimeUnit.NANOSECONDS);
		} catch (IOException e) {
			mtime = 0L;
		}

		String linkTarget;
		long size;
		// For a symlink the size is the length of its target string in chars, e.g. a link to
		// "lib/a.so" gets size 8; other kinds ask PathUtils for the size.
		if (type == FileKind.SYMLINK) {
			linkTarget = FileSystemUtil.readLink(path);
			size = linkTarget.length();
		} else {
			linkTarget = null;
			size = PathUtils.getSize(path);
		}

		// ctime is always -1 here, so getCtime reports -1 for every snapshot built by load.
		return new FileMetadataSnapshot(ref, path, type, size, mtime, -1L, linkTarget, executable);
	}

}
