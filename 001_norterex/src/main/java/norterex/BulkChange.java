/*
 * Holds a list of changes grouped as one and reports its size.
 */
package norterex;

import java.util.LinkedList;

final class BulkChange {
	final LinkedList changes;

	public BulkChange() {
		this.changes = new LinkedList();
	}

	@Override
	public String toString() {
		return "BulkChange " + changes.size();
	}
}
