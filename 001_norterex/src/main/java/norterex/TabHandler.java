package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Told when the user asks to close a tab of a {@link TabbedBar}, with a middle click on it.
 */
public interface TabHandler {
	/**
	 * The data may be null. The tab stays in the bar unless the handler disposes it.
	 */
	void closeTab(@Nullable Object data);
}
