package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionContext3 {
	@NotNull
	ShellScope getContext();

	@NotNull
	EdtExecutor getSettings();

	@NotNull
	CommandContext getTree();

	@NotNull
	OperationHost getView();

	@NotNull
	ClientEnvironmentFactory2 getCache();

	@NotNull
	ChangeFilter2 getDefaults();
}
