/*
 * Returns its one flag as a single-item unmodifiable list, keeping a null flag as a null element.
 */
package norterex;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class SingleValueSource implements ItemSource {
	final ValueFlag value;

	public SingleValueSource(@Nullable ValueFlag item) {
		this.value = item;
	}

	@Override
	public List getItems() {
		return Stream.of(this.value).toList();
	}

}
