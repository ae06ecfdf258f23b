/*
 * Carries the chosen submodules from the deactivate confirmation to the command context. When
 * resetCache is called, it runs an UnregisterSubmodulesTask over them under the "Deactivate
 * Submodule" operation name.
 */
package norterex;

import java.util.Collection;

class DeactivateSubmodulesTask extends OptionHandler2 {
	final Collection submodules;
	final DeactivateSubmoduleAction owner;

	DeactivateSubmodulesTask(DeactivateSubmoduleAction owner, Collection submodules) {
		this.owner = owner;
		this.submodules = submodules;
	}

	@Override
	protected void resetCache() {
		final OperationName action = new OperationName("Deactivate Submodule");
		owner.repositoryModel.getCommandContext().run(new UnregisterSubmodulesTask(submodules), action);
	}
}
