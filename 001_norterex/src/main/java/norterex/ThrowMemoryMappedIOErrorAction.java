/*
 * Each execution submits a task to the given executor that throws InternalError("unsafe memory
 * access operation"), so the error surfaces on the executor's thread; the action starts off.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class ThrowMemoryMappedIOErrorAction extends Action {
	@NotNull
	private final Executor executor;

	public ThrowMemoryMappedIOErrorAction(@NotNull Executor executor) {
		this.executor = executor;
		setState(ActionState.off);
	}

	@Override
	protected void execute() {
		executor.execute(() -> {
			throw new InternalError("unsafe memory access operation");
		});
	}
}
