/*
 * Labelled tree group with a separate display label; sortable groups get date ordering, other
 * groups get none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class NamedGroup extends LabelledItem {

	private final String label;

	public NamedGroup(String name, int count, boolean sortable, @NotNull String label) {
		super(name, count, sortable ? SortOrder.BY_DATE : null);
		this.label = label;
	}

	@NotNull
	public String getLabel2() {
		return this.label;
	}
}
