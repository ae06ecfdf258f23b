package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes the repositories that still exist when the push starts.
 */
final class PushProcess extends ScopedOperation {
	final PushAction owner;

	PushProcess(PushAction owner, Set repositories, ActionContext2 context) {
		super(repositories, context);
		this.owner = owner;
	}

	@Override
	protected boolean isApplicable(@NotNull Set repositories) {
		// The owner's push result decides whether this operation counts as applicable.
		return this.owner.pushRefs(repositories);
	}
}
