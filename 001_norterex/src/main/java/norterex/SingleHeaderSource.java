/*
 * Exposes one header flag as a one-element unmodifiable list, which holds null when the header is
 * null.
 */
package norterex;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class SingleHeaderSource implements ItemSource {
	final ValueFlag header;

	public SingleHeaderSource(@Nullable ValueFlag header) {
		this.header = header;
	}

	@Override
	public List getItems() {
		return Stream.of(this.header).toList();
	}

}
