/*
 * Owns a search field and the filter bar built on it, and passes each pattern change to a
 * FilterListener along with whether the bar's history is enabled. createControl must run before
 * getText, hasFilter, setText, clearFilter, createApplyAction, refresh or fireFilterChanged,
 * because they all use filterBar and it is created there.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterBarController
{
	/**
	 * A null path never matches, whatever the filter.
	 */
	public static boolean matches(@Nullable String path, @NotNull Predicate<String> filter)
	{
		return (path != null && filter.test(path));
	}
	// /////
	private final SearchField resources;
	private final FilterListener listener;
	private final PatternHistory provider;

	final DisposalCondition host;
	private final List<Action> pendingFilters = new ArrayList<>();

	private PatternSearchBase filterBar;
	// /////

	public FilterBarController(@NotNull FilterListener listener, @NotNull PatternHistory provider, @NotNull DisposalCondition host)
	{
		this.resources = SearchField.create();
		this.listener = listener;
		this.provider = provider;
		this.host = host;
	}
	public void refresh()
	{
		fireFilterChanged(false);
	}
	@Nullable
	public String getText()
	{
		return this.filterBar.getPattern();
	}
	public boolean hasFilter()
	{
		// The result is the bar's regex flag.
		return this.filterBar.isRegex();
	}
	public void setText(@Nullable String text, @Nullable Boolean regex)
	{
		this.filterBar.setPattern(text, regex, true);
	}
	public Control createControl(@NotNull Composite parent, @NotNull Control stackParent)
	{
		// The width is 200 times the parent's DPI factor, so a factor of 2 gives 400.
		final Pair panels = resources.createTextControl("Filter", 200 * WidgetUtils.getDpiFactorOf(parent), parent);
		resources.requestFocusOn(stackParent);
		// pendingFilters is read each time the menu is built, so the actions listed then appear
		// after a separator.
		final PopupMenuExtender extender = menu -> {
			menu.markSeparatorNeeded();
			for (Action action : FilterBarController.this.pendingFilters)
				menu.add(action);
		};
		this.filterBar = new FilterBarControl(this, this.resources, extender);
		// The pair holds the outer control first and the panel builder second; the bar attaches to
		// the builder and the outer control is returned.
		this.filterBar.attachTo((PanelBuilder) panels.second);
		this.filterBar.setHistory(this.provider);
		return (Control) panels.first;
	}
	public void clearFilter(boolean restore)
	{
		filterBar.setPattern(null, null, false);
		// After the pattern is cleared, the listener is told once, with restore as its force flag.
		fireFilterChanged(restore);
	}
	public Action createApplyAction()
	{
		return this.filterBar.createApplyAction();
	}
	public Control getControl()
	{
		return this.resources.getText();
	}
	final void fireFilterChanged(boolean candidate)
	{
		// Needs the history set by createControl; without it requireNotNull fails.
		this.listener.filterChanged(this.filterBar.getPattern(), Assertions.requireNotNull(this.filterBar.getHistory()).isEnabled(), candidate);
	}
}
