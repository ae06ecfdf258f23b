package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a background operation that must run on the UI thread once the operation is done,
 * for example to show its result or to open a dialog.
 */
@FunctionalInterface
public interface EdtTask {

	/**
	 * Called on the UI thread with the executor's target scope.
	 */
	void runInEdt(@NotNull ShellScope scope);

	/**
	 * Runs first, then second. A null task is skipped; null only when both are null.
	 */
	@Nullable
	static EdtTask combine(@Nullable EdtTask first, @Nullable EdtTask second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		// Both tasks get the same scope; if first throws, second does not run.
		return scope -> {
			first.runInEdt(scope);
			second.runInEdt(scope);
		};
	}
}
