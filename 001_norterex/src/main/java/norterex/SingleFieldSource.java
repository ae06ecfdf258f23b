/*
 * Wraps one flag as a one-item unmodifiable list; a null flag gives a list holding a single null.
 */
package norterex;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class SingleFieldSource implements ItemSource {

	final ValueFlag field;

	public SingleFieldSource(@Nullable ValueFlag item) {
		this.field = item;
	}

	@Override
	public List getItems() {
		return Stream.of(this.field).toList();
	}

}
