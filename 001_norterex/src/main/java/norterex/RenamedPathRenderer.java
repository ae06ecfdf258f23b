/*
 * Shows the other side of a rename for a changed-file entry, with its similarity percentage.
 * findRenameEntry takes the rename from a RevisionFileEntry's link target or from a
 * BaseCommitNode's getParent. renderPath styles the parts that match the entry's own path with
 * R.INFO, while getPathText returns plain text.
 */
package norterex;

import java.util.Objects;

import com.miratra.norterex.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenamedPathRenderer extends TextColumnBase {
	public RenamedPathRenderer() {
		super("Renamed Path");

		setElider(TextElider.middleElider);
	}

	protected void renderPath(@NotNull FileItem entry, @NotNull StyledTextSink sink) {
		if (entry == null) {
			$$$reportNull$$$0(0);
		}

		if (sink == null) {
			$$$reportNull$$$0(1);
		}

		RenameInfo rename = findRenameEntry(entry);
		if (rename == null) {
			return;
		}

		FsPath oldPath = rename.getOldPath();
		FsPath newPath = rename.getNewPath();
		// Shows the path that is not the entry's own: an entry at the old path shows the new one.
		String oldName = Objects.equals(oldPath, entry.getFileRef()) ? PathConverter.toRelativePath(newPath) : PathConverter.toRelativePath(oldPath);
		String name = PathConverter.toRelativePath(entry.getFileRef());
		// 47 is '/', so these find the last directory separator. With none, -1 yields an empty
		// directory and the whole name as base.
		int oldSlash = oldName.lastIndexOf(47);
		int slash = name.lastIndexOf(47);
		String oldDirectory = StringUtils.substringClamped(oldName, 0, oldSlash + 1);
		String oldBase = oldName.substring(oldSlash + 1);
		// For entry src/b/Foo.java renamed from src/a/Foo.java, both slashes sit at 5. The
		// directories src/a/ and src/b/ differ while the base names match, so src/a/ goes out
		// plain and Foo.java in R.INFO.
		boolean sameDirectory = oldSlash == slash && Objects.equals(oldDirectory, StringUtils.substringClamped(name, 0, slash + 1));
		boolean sameName = Objects.equals(oldBase, name.substring(slash + 1));
		if (oldDirectory.length() > 0) {
			if (sameDirectory) {
				sink.setValue(oldDirectory, R.INFO);
			} else {
				sink.getLogger(oldDirectory);
			}
		}

		if (sameName) {
			sink.setValue(oldBase, R.INFO);
		} else {
			sink.getLogger(oldBase);
		}

		// The similarity percentage is always appended in R.INFO style.
		sink.setValue(" (" + rename.getSimilarity() + "%)", R.INFO);
	}

	@Nullable
	protected String getPathText(@NotNull FileItem entry) {
		if (entry == null) {
			$$$reportNull$$$0(2);
		}

		RenameInfo rename = findRenameEntry(entry);
		if (rename == null) {
			return null;
		} else {
			FsPath oldPath = rename.getOldPath();
			// Always uses the old path, whichever side of the rename the entry is on.
			return PathConverter.toRelativePath(oldPath) + " (" + rename.getSimilarity() + "%)";
		}
	}

	@Override
	protected boolean isSortable() {
		return false;
	}

	@Nullable
	private static RenameInfo findRenameEntry(@NotNull FileItem entry) {
		if (entry == null) {
			$$$reportNull$$$0(3);
		}

		RenameInfo rename;
		if (entry instanceof RevisionFileEntry) {
			RevisionFileEntry fileEntry = (RevisionFileEntry)entry;
			Target link = fileEntry.getLink();
			rename = link != null ? link.getTarget() : null;
		} else {
			if (!(entry instanceof BaseCommitNode)) {
				// Entries of any other type are rejected with BugException.
				throw new BugException();
			}

			BaseCommitNode node = (BaseCommitNode)entry;
			rename = node.getParent();
		}

		return rename;
	}

	@Override
	protected void fillText(@NotNull Object entry, @NotNull StyledTextSink buffer) {
		this.renderPath((FileItem)entry, buffer);
	}

	@Override
	@Nullable
	protected String toText(@NotNull Object entry) {
		return this.getPathText((FileItem)entry);
	}

	private static void $$$reportNull$$$0(int index) {
		Object[] arguments = new Object[1];
		switch(index) {
		case 1:
			arguments[0] = "1";
			break;
		default:
			arguments[0] = "0";
			break;
		}

		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", arguments));
	}
}
