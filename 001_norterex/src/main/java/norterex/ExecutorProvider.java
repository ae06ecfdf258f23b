/*
 * Supplies a non-null Executor for running work.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface ExecutorProvider {
	@NotNull
	Executor getExecutor();
}
