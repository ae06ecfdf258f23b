package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column layouts of all tables, one group entry per table key: the column order, the visible
 * columns, the widths and the sort order.
 */
public final class ColumnStateRegistry implements ColumnStateProvider {
	private final PrefsGroup group;

	@NotNull
	public static ColumnStateRegistry load(@NotNull String name, @NotNull PrefsNode prefs) {
		// All tables share one group under name; the group is created if it does not exist yet.
		return new ColumnStateRegistry(prefs.getOrAddGroup(name));
	}

	private ColumnStateRegistry(@NotNull PrefsGroup group) {
		this.group = group;
	}

	/**
	 * A table without a stored layout gets an empty entry, which the first save fills.
	 */
	@Override
	@NotNull
	public ColumnState getColumnState(@NotNull String key) {
		// Each call wraps the node anew and keeps no copy, so reads see the last save.
		return new StoredColumnState(group.getOrAddNode("key", key));
	}

	/**
	 * Drops the stored layout of the table; an unknown key changes nothing.
	 */
	public void remove(@NotNull String key) {
		PrefsNode node = group.findNode("key", key);
		if (node != null) {
			group.remove(node);
		}
	}

	private static final class StoredColumnState implements ColumnState {
		private final PrefsNode node;

		StoredColumnState(@NotNull PrefsNode node) {
			this.node = node;
		}

		@Override
		@NotNull
		public List getColumns() {
			return (List) ConfigUtils.readCollection("columns", new ArrayList(), node);
		}

		@Override
		public boolean isVisible(@NotNull String columnKey) {
			return ConfigUtils.readCollection("visible", new ArrayList(), node).contains(columnKey);
		}

		@Override
		@Nullable
		public ColumnWidth getColumnWidth(@NotNull String columnKey) {
			PrefsGroup widths = node.findGroup("widths");
			PrefsNode width = widths != null ? widths.findNode("name", columnKey) : null;
			if (width == null) {
				return null;
			}
			// A missing width value reads as 0; width2x is stored next to width.
			return new ColumnWidth(columnKey, width.getInt("width", 0), width.getInt("width2x", 0));
		}

		@Override
		@NotNull
		public List getSortOrders() {
			PrefsGroup sortOrders = node.findGroup("sortOrders");
			if (sortOrders == null) {
				return new ArrayList();
			}
			return sortOrders.readAll(part -> {
				String column = part.getString("column", null);
				// An entry without a column name yields null rather than a SortSpec; a missing
				// descending flag means ascending.
				return column != null ? new SortSpec(column, part.getBoolean("descending", false)) : null;
			});
		}

		/**
		 * Visible columns come first in display order, then the hidden ones.
		 */
		@Override
		public void save(@NotNull List allColumns, @NotNull List visibleColumns, @Nullable List sortOrders, @NotNull List columnWidths) {
			node.write(() -> {
				List columns = new ArrayList(visibleColumns);
				for (Object column : allColumns) {
					// Hidden columns follow in allColumns order, and keys already listed are not
					// added twice. Visible [b, a] with all [a, b, c] gives [b, a, c].
					if (!columns.contains(column)) {
						columns.add(column);
					}
				}
				ConfigUtils.writeCollection("columns", columns, node);
				ConfigUtils.writeCollection("visible", visibleColumns, node);
				node.getOrAddGroup("widths").writeAll(columnWidths, (value, part) -> {
					ColumnWidth width = (ColumnWidth) value;
					part.putString("name", width.getName());
					part.putInt("width", width.getWidth());
					part.putInt("width2x", width.getWidth2x());
				});
				// A null list leaves the sortOrders group untouched.
				if (sortOrders != null) {
					node.getOrAddGroup("sortOrders").writeAll(sortOrders, (value, part) -> {
						SortSpec sortSpec = (SortSpec) value;
						part.putString("column", sortSpec.getColumnName());
						part.putBoolean("descending", sortSpec.isDescending());
					});
				}
				// The write callback must return a value; none is used.
				return null;
			});
		}
	}
}
