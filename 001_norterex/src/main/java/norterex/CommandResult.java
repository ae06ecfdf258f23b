/*
 * Pairs an output sink with an execution step that returns an EdtTask or null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface CommandResult {
	public abstract CommandOutputSink getOutput();
	
	@Nullable
	public abstract EdtTask execute(
			@Nullable String conflictsText,
			@Nullable GitException previousException);
}
