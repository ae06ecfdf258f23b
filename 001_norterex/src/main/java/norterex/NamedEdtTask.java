/*
 * An EDT task that only carries a name and an integer position; running it in the EDT does
 * nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NamedEdtTask implements EdtTask {

	private final String name;
	private final int position;

	public NamedEdtTask(@NotNull String name, int position) {
		this.name = name;
		this.position = position;
	}

	@Override
	public void runInEdt(@NotNull ShellScope shell) {}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}
}
