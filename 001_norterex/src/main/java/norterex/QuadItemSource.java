/*
 * Lists four non-null flags in a fixed order. The constructor's result, support, complement and
 * canonical arguments become items one to four of the unmodifiable list that getItems returns.
 */
package norterex;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class QuadItemSource implements ItemSource {
	final ValueFlag first;
	final ValueFlag second;
	final ValueFlag third;
	final ValueFlag fourth;

	public QuadItemSource(@NotNull ValueFlag result, @NotNull ValueFlag support, @NotNull ValueFlag complement, @NotNull ValueFlag canonical) {
		this.first = result;
		this.second = support;
		this.third = complement;
		this.fourth = canonical;
	}

	@Override
	public List getItems() {
		return Stream.of(this.first, this.second, this.third, this.fourth).toList();
	}

}
