/*
 * A concrete filter panel that runs the supplied refresh action whenever the pattern changes. It
 * also turns the current pattern into a predicate over tree elements, mapping each element to a
 * path with the supplied function before matching.
 */
package norterex;

import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

public final class FilterPanel extends FilterPanelBase {

	private final TreeStateFactory treeStateFactory;
	final Function mapper;
	private final Runnable refreshAction;

	public FilterPanel(Composite parent, TreeStateFactory treeStateFactory, Function mapper, Runnable refreshAction) {
		super(parent);
		this.treeStateFactory = treeStateFactory;
		this.mapper = mapper;
		this.refreshAction = refreshAction;
	}

	@Override
	protected void onFilterChanged() {
		refreshAction.run();
	}

	@Nullable
	public Predicate createFilter() {
		PatternSearchBase filter = getFilterState();
		String pattern = filter.getPattern();

		// An absent pattern means no filtering, so callers get null rather than a predicate that
		// accepts everything.
		if (pattern == null) {
			return null;
		}

		boolean isRegex = filter.isRegex();

		return new MappedFilterPredicate(this, treeStateFactory, isRegex).createPredicate(pattern);
	}
}
