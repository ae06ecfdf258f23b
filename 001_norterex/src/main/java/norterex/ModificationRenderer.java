/*
 * Supplies the Modification column's text and ordering for changed-file entries. A
 * RevisionFileEntry is handled by CombinedStateColumn. Any other entry is treated as a
 * BaseCommitNode: its FileChangeStatus from getRefs is compared by ordinal and turned into a label
 * by describeChange. toText and compare cast their arguments to FileItem and delegate here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ModificationRenderer extends TextComparator {
	public ModificationRenderer() {
		super("Modification");
	}

	public int compareModifications(@NotNull FileItem entry1, @NotNull FileItem entry2, boolean ascending) {
		if (entry1 == null) {
			$$$reportNull$$$0(0);
		}

		if (entry2 == null) {
			$$$reportNull$$$0(1);
		}

		int result;
		// RevisionFileEntry items sort before other items in ascending order and after them in descending
		// order.
		if (entry1 instanceof RevisionFileEntry) {
			if (entry2 instanceof RevisionFileEntry) {
				RevisionFileEntry entry1_ = (RevisionFileEntry)entry1;
				RevisionFileEntry entry2_ = (RevisionFileEntry)entry2;
				result = CombinedStateColumn.compareStates(entry1_, entry2_, ascending);
			} else {
				result = Comparators.applyDirection(-1, ascending);
			}
		} else if (entry2 instanceof RevisionFileEntry) {
			result = Comparators.applyDirection(1, ascending);
		} else {
			// Non-RevisionFileEntry items are assumed to be BaseCommitNode; any other type fails the cast.
			BaseCommitNode node1 = (BaseCommitNode)entry1;
			BaseCommitNode node2 = (BaseCommitNode)entry2;
			// compareInts of the two ordinals is negated before the direction is applied. Ordinals
			// 2 and 5 therefore give a positive value, and the ordinal-2 entry follows the
			// ordinal-5 one when ascending.
			result = Comparators.applyDirection(-Comparators.compareInts(node1.getRefs().getOrdinal(), node2.getRefs().getOrdinal()), ascending);
		}

		return result;
	}

	public String getModificationText(@NotNull FileItem entry) {
		if (entry == null) {
			$$$reportNull$$$0(2);
		}

		String change;
		if (entry instanceof RevisionFileEntry) {
			RevisionFileEntry entry_ = (RevisionFileEntry)entry;
			change = CombinedStateColumn.getStateText(entry_);
		} else {
			BaseCommitNode node = (BaseCommitNode)entry;
			change = describeChange(node.getRefs());
		}

		return change;
	}

	@Override
	protected boolean isSortable() {
		// Reports the column to the base class as not sortable.
		return false;
	}

	/**
	 * Maps each of the eight listed statuses to a label. Any other value, including null, throws
	 * BugException carrying its text, such as "null".
	 */
	@NotNull
	private static String describeChange(FileChangeStatus type) {
		String text;
		if (type == FileChangeStatus.UNCHANGED) {
			text = "Unchanged";
		} else if (type == FileChangeStatus.CHANGED) {
			text = "Modified";
		} else if (type == FileChangeStatus.ADDED) {
			text = "Added";
		} else if (type == FileChangeStatus.DELETED) {
			text = "Deleted";
		} else if (type == FileChangeStatus.RENAMED) {
			text = "Renamed";
		} else if (type == FileChangeStatus.RENAMED_CHANGED) {
			text = "Renamed-modified";
		} else if (type == FileChangeStatus.COPIED) {
			text = "Copied";
		} else {
			if (type != FileChangeStatus.MODE_CHANGED) {
				throw new BugException(String.valueOf(type));
			}

			text = "Mode-modified";
		}

		return text;
	}

	@Override
	public String toText(@NotNull Object entry) {
		return this.getModificationText((FileItem)entry);
	}

	@Override
	public int compare(@NotNull Object entry1, @NotNull Object entry2, boolean ascending) {
		return this.compareModifications((FileItem)entry1, (FileItem)entry2, ascending);
	}

	/**
	 * Throws IllegalArgumentException with the null argument's position; index 2 comes from
	 * getModificationText's only parameter and reports 0.
	 */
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
