/*
 * Mutable counts of adds, removes, changes, renames and copies, plus one extra int. copy freezes
 * the current values. minus subtracts field by field, so a later snapshot minus an earlier copy
 * gives what accrued in between; for example, adds 12 minus adds 5 gives 5.
 */
package norterex;

public class CounterSnapshot {
	long adds;
	long removes;
	long changes;
	long renames;
	long copies;
	int extra;

	public CounterSnapshot copy() {
		CounterSnapshot result = new CounterSnapshot();
		result.adds = this.adds;
		result.removes = this.removes;
		result.changes = this.changes;
		result.renames = this.renames;
		result.copies = this.copies;
		result.extra = this.extra;
		return result;
	}

	public CounterSnapshot minus(CounterSnapshot prev) {
		CounterSnapshot result = new CounterSnapshot();
		result.adds = this.adds - prev.adds;
		result.removes = this.removes - prev.removes;
		result.changes = this.changes - prev.changes;
		result.renames = this.renames - prev.renames;
		result.copies = this.copies - prev.copies;
		result.extra = this.extra - prev.extra;
		return result;
	}
}
