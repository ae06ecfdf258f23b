/*
 * Holds the main refresh task of one registered roots and an optional second task for the common
 * root, which is null when none was created.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ControllerPair
{
	final LocalRefreshTask		mainController;
	final LocalRefreshTask		commonRootController;

	protected ControllerPair(@NotNull LocalRefreshTask mainController, @Nullable LocalRefreshTask commonRootController) {
		this.mainController = mainController;
		this.commonRootController = commonRootController;
	}

}
