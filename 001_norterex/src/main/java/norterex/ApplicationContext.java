/*
 * Declares the application-wide service registry, with one accessor per shared service such as the
 * executor, preferences, notifications and caches. It also carries the origin rules it inherits
 * from OriginPolicy.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ApplicationContext extends OriginPolicy {

	@NotNull Executor getExecutor();

	@NotNull DateFormatFactory getDateFormatFactory();

	@NotNull EditorPair getEditorPair();

	@NotNull DiffPreferences getDiffPreferences();

	@NotNull LayoutPreferences getLayoutPreferences();

	@NotNull Preferences getPreferences();

	@NotNull NotificationService getNotificationService();

	@NotNull GravatarCache getGravatarCache();

	@NotNull ChangeNotifier getChangeNotifier();

	@NotNull TextDisplaySettings getEditorSettings();

	@NotNull UndoEvent getUndoEvent();

	@NotNull CompareExecutorContext getCompareExecutorContext();

	@NotNull BuildInfoProvider getBuildInfoProvider();

	/**
	 * This is the only accessor that may return null, so callers must check it before registering
	 * commands.
	 */
	@Nullable RegisterCommands getRegisterCommands();
}
