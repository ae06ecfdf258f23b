/*
 * Receiver for text output, given either plain text or text bound to a command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LinkifierSink {
	public abstract void show(@NotNull String txt);

	public abstract void showWithAction(@NotNull String txt, @NotNull String command);
}
