/*
 * Toolbar action that recompares both sides by calling the frame's rebuildMenus. That call goes
 * through the frame's runWhenReady, so unsaved changes or a running save can delay or skip the
 * reload.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reloads comparison sources.
 */
final class ReloadAction extends Action {
	private final AbstractCompareTab compareTab;

	public ReloadAction(@NotNull AbstractCompareTab compareTab) {
		super();
		if (compareTab == null) {
			throwNullCheck(0);
		}
		this.compareTab = compareTab;
	}


	//
	// methods from Action
	//

	@Override
	protected void execute() {
		// Reloads with the RELOAD flag. File options are passed only if the options control has
		// forced a reload.
		compareTab.rebuildMenus();
	}



	/**
	 * Every call reports the single constructor argument as a null parameter.
	 */
	private static void throwNullCheck(int argNumber) {
		String template;
		switch (argNumber) {
			default:
				template = "Argument %s for @NotNull parameter must not be null";
				break;
		}
		Object[] arguments;
		switch (argNumber) {
			default:
				arguments = new Object[1];
				break;
		}
		switch (argNumber) {
			default:
				arguments[0] = "0";
				break;
		}
		String msg = String.format(template, arguments);
		RuntimeException ex;
		switch (argNumber) {
			default:
				ex = new IllegalArgumentException(msg);
				break;
		}
		throw ex;
	}
}
