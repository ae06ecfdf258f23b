package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a text compare window needs from its surroundings: the compare executor context, the search
 * history and the editing behaviour after a change is taken.
 */
public interface TextSearchSupport extends CompareExecutorContext, SearchSettingsHolder {
	/**
	 * Decides how editing continues after a change is taken.
	 */
	@NotNull
	PostChangeBehaviorProvider getSearchOptions();
}
