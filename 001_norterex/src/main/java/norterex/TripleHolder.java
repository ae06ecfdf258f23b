package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder for three non-null values, exposed as first, second and third.
 */
class TripleHolder {

	private final Repository3 first;
	private final RefDiffHolder second;
	private final ChangeRunner third;

	public TripleHolder(@NotNull Repository3 first,
			@NotNull RefDiffHolder second, @NotNull ChangeRunner third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@NotNull
	public Repository3 getFirst() {
		return first;
	}

	@NotNull
	public RefDiffHolder getSecond() {
		return second;
	}

	@NotNull
	public ChangeRunner getThird() {
		return third;
	}

}
