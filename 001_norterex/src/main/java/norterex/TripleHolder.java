/*
 * Immutable holder for a remote, a push ref map builder and a force-push confirmation. Each getter
 * returns the non-null instance given to the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TripleHolder {

	private final Remote first;
	private final PushRefMapBuilder second;
	private final ForcePushConfirmation third;

	public TripleHolder(@NotNull Remote first,
			@NotNull PushRefMapBuilder second, @NotNull ForcePushConfirmation third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@NotNull
	public Remote getFirst() {
		return first;
	}

	@NotNull
	public PushRefMapBuilder getSecond() {
		return second;
	}

	@NotNull
	public ForcePushConfirmation getThird() {
		return third;
	}

}
