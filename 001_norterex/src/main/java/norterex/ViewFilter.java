/*
 * Value object holding four sets and a limit, compared and hashed by all five. The first three
 * sets are copied into immutable sets. The fourth is stored as given, so later changes to it show
 * through fourth() and through equals and hashCode.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ViewFilter {
	@NotNull
	public static ViewFilter withFirst(@NotNull ViewFilter filter, @NotNull Set first) {
		// Copies every part except first, which is replaced, and leaves the original filter
		// unchanged.
		return new ViewFilter(first, filter.second, filter.third, filter.fourth, filter.limit);
	}

	public ViewFilter(@NotNull Set first, @NotNull Set second,
		@NotNull Set third, @NotNull Set fourth, int limit)
	{
		this.first = Set.copyOf(first);
		this.second = Set.copyOf(second);
		this.third = Set.copyOf(third);
		this.fourth = fourth;
		// limit is stored without any range check.
		this.limit = limit;
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second, third, fourth, limit);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		final ViewFilter other = (ViewFilter) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second) && Objects.equals(third, other.third)
			&& Objects.equals(fourth, other.fourth) && limit == other.limit;
	}

	@NotNull
	public Set first() {
		return first;
	}

	@NotNull
	public Set second() {
		return second;
	}

	@NotNull
	public Set third() {
		return third;
	}

	@NotNull
	public Set fourth() {
		return fourth;
	}

	public int getLimit() {
		return limit;
	}

	private final Set first;
	@NotNull
	private final Set second;
	private final Set third;
	@NotNull
	private final Set fourth;
	private final int limit;
}
