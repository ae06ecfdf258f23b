/*
 * Opens the toolbar configuration dialog. The supplied pair gives the toolbar model and a second
 * supplier, and the registry's keys become the set of actions offered as defaults. onClose runs
 * when the dialog's handler fires its resetCache hook.
 */
package norterex;

import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Allows to configure the toolbar. */
public final class ConfigureToolbarAction extends Action {
	public static final String CONFIGURE_TOOLBAR_TITLE = UiStrings.ellipsize("Configure Toolbar");

	private final ActionRegistry registry;
	private final String bugTrackerName;
	private final Supplier pairSupplier;
	private final WindowPlacementProvider placer;
	private final ShellScope scope;
	private final ShortcutRegistry shortcuts;
	final Runnable onClose;

	public ConfigureToolbarAction(@NotNull Supplier pairSupplier, @NotNull ActionRegistry registry,
			@NotNull ShortcutRegistry shortcuts, @Nullable String bugTrackerName, @NotNull WindowPlacementProvider placer,
			@NotNull ShellScope scope, @NotNull Runnable onClose) {
		this.pairSupplier = pairSupplier;
		this.registry = registry;
		this.shortcuts = shortcuts;
		this.bugTrackerName = bugTrackerName;
		this.placer = placer;
		this.scope = scope;
		this.onClose = onClose;
	}
	@Override protected void execute() {
		// The supplier is read on each execution, so the dialog starts from the model as it is at
		// that moment.
		var pair = (Pair) pairSupplier.get();
		// collectEntry offers only actions whose keys are in this set.
		Set actions = registry.getKeys();
		var dialog = new ToolbarConfigurationDialog((ToolbarModel) pair.first, (Supplier) pair.second, shortcuts,
				actions, bugTrackerName, placer, scope);
		dialog.show(new ConfigureToolbarCallback(this));
	}

}
