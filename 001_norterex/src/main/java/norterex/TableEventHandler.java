/*
 * Callbacks for a table: onTableEvent gets the table with an EntryRegistry, and isColumnEnabled
 * answers for each column.
 */
package norterex;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

public interface TableEventHandler {
	void onTableEvent( @NotNull Table table, @NotNull EntryRegistry registry );

	boolean isColumnEnabled( int columnIndex, @NotNull TableColumn column );
}
