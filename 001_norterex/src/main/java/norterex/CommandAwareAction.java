package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts only while the target reports no command in progress.
 */
public abstract class CommandAwareAction<C extends CommandAwareComponent> extends FilterBase<C> {
	protected CommandAwareAction(@NotNull C target) {
		super(target);
	}

	protected boolean acceptsCommand(@NotNull C target) {
		return !target.isProcessingCommand();
	}

	@Override
	protected boolean accepts(@NotNull C component) {
		return acceptsCommand(component);
	}
}
