package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts only while the target reports no command in progress; the target must be a
 * CommandAwareComponent or the cast fails.
 */
public abstract class CommandAwareAction extends FilterBase {
	protected CommandAwareAction(@NotNull CommandAwareComponent target) {
		super(target);
	}

	protected boolean acceptsCommand(@NotNull CommandAwareComponent target) {
		return !target.isProcessingCommand();
	}

	@Override
	protected boolean accepts(@NotNull Object component) {
		return acceptsCommand((CommandAwareComponent) component);
	}
}
