/*
 * Renders and compares the Relative Directory column. Each entry's name is resolved with
 * FilePathColumn.nameFor against the repository and the current working-tree value, and the parent
 * of that name is what is shown and ordered. Long values are elided in the middle.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class RelativeDirectoryRenderer extends TextColumnBase {
	private final FileColumnSource repository;
	/**
	 * Read on every resolve and cast to ResetScope, so it must supply that type; a changed value
	 * takes effect on the next render or compare.
	 */
	@NotNull
	private final Supplier workingTreeSupplier;

	protected RelativeDirectoryRenderer(@NotNull FileColumnSource repository, @NotNull Supplier workingTreeSupplier) {
		super("Relative Directory");
		if (repository == null) {
			$$$reportNull$$$0(0);
		}

		if (workingTreeSupplier == null) {
			$$$reportNull$$$0(1);
		}

		this.repository = repository;
		this.workingTreeSupplier = workingTreeSupplier;
		this.setElider(TextElider.middleElider);
	}

	protected void renderDirectory(@NotNull FileItem entry, @NotNull StyledTextSink buffer) {
		if (entry == null) {
			$$$reportNull$$$0(2);
		}

		if (buffer == null) {
			$$$reportNull$$$0(3);
		}

		FsPath path = this.resolveDirectory(entry);
		// Only the directory's relative name is passed to the sink.
		buffer.getLogger(path.getRelativeName());
	}

	public int compareDirectories(@NotNull FileItem entry1, @NotNull FileItem entry2, boolean ascending) {
		if (entry1 == null) {
			$$$reportNull$$$0(4);
		}

		if (entry2 == null) {
			$$$reportNull$$$0(5);
		}

		FsPath path1 = this.resolveDirectory(entry1);
		FsPath path2 = this.resolveDirectory(entry2);
		// Paths are compared through FsPathComparator.hierarchy, then flipped for descending order.
		return Comparators.applyDirection(FsPathComparator.hierarchy.compare(path1, path2), ascending);
	}

	@Override
	protected boolean isSortable() {
		return false;
	}

	private FsPath resolveDirectory(@NotNull FileItem entry) {
		if (entry == null) {
			$$$reportNull$$$0(6);
		}

		// requireNotNull fails for any entry whose resolved name has no parent.
		return Assertions.<FsPath>requireNotNull(FilePathColumn.nameFor(entry, this.repository, (ResetScope)this.workingTreeSupplier.get()).getParent());
	}

	@Override
	protected void fillText(@NotNull Object entry, @NotNull StyledTextSink buffer) {
		this.renderDirectory((FileItem)entry, buffer);
	}

	@Override
	public int compare(@NotNull Object entry1, @NotNull Object entry2, boolean ascending) {
		return this.compareDirectories((FileItem)entry1, (FileItem)entry2, ascending);
	}

	/**
	 * Throws IllegalArgumentException; indexes 1, 3 and 5 are second parameters and report 1, all
	 * others report 0.
	 */
	private static void $$$reportNull$$$0(int index) {
		Object[] arguments = new Object[1];
		switch(index) {
		case 1:
		case 3:
		case 5:
			arguments[0] = "1";
			break;
		default:
			arguments[0] = "0";
			break;
		}

		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", arguments));
	}
}
