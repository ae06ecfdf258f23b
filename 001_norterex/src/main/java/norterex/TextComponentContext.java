package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * What text panes take from the application: the editor factory with its fonts, colors and file
 * patterns, the search history, the behavior after a change and the executor for background work.
 */
public interface TextComponentContext extends EditorFactory, SearchSettingsHolder {
	/**
	 * Executor for the panes' background work.
	 */
	@NotNull
	Executor getExecutor();

	/**
	 * Decides how editing continues after a change.
	 */
	@NotNull
	PostChangeBehaviorProvider getDisplaySettings();
}
