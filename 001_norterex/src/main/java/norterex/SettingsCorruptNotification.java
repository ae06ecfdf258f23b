package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Names the settings files that could not be read at startup.
 */
class SettingsCorruptNotification extends Notification2 {
	final Set<Path> corruptPaths;
	final List<String> names;

	SettingsCorruptNotification(AppStartup owner, String id, String qualifier, String title, Severity severity, Dispatcher dispatcher, boolean closable, NotificationHandler handler, Set<Path> corruptPaths, List<String> names) {
		super(id, qualifier, title, severity, dispatcher, closable, handler);
		this.corruptPaths = corruptPaths;
		this.names = names;
	}

	@Override
	public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
		sink.getLogger(names.size() == 1 ? "The settings file " : "The settings files ");
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				sink.getLogger(", ");
			}
			sink.setPath(names.get(i));
		}
		sink.getLogger(" could not be read.");
		sink.setIndex(2);
		sink.getLogger("The settings directory is ");
		sink.setMessage(PathUtils.getAbsolutePath(corruptPaths.iterator().next().getParent()));
		sink.getLogger(".");
		actions.addCloseAction();
	}
}
