/*
 * Base for named nodes backed by a preferences node; renaming also writes the new name to storage
 * under "name".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class NamedNode {
	protected final PrefsNode storage;
	private String name;

	protected NamedNode(@NotNull final String name, @NotNull final PrefsNode storage) {
		this.name = name;
		this.storage = storage;
	}

	public String getName() {
		return this.name;
	}

	public void setName(@NotNull final String name) {
		this.name = name;
		this.storage.putString("name", name);
	}
}
