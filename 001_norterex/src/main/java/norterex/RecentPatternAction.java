/*
 * Menu entry for one history pattern; running it sets that pattern, keeps the regex mode (null)
 * and searches at once.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RecentPatternAction extends Action {

	public RecentPatternAction(@NotNull PatternSearchBase search, String pattern) {
		this.search = search;
		this.pattern = pattern;
		setText(pattern);
	}

	@Override
	protected void execute() {
		search.setPattern(pattern, null, true);
	}

	private final PatternSearchBase search;
	private final String pattern;

}
