/*
 * Hands a builder's result to ComparisonRunner.applyResult through DisplayManager.syncExec. The
 * result is ignored if the builder is no longer the runner's current one, or if either side's
 * stamp changed since the builder took it.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class RunnerCallback implements ResultConsumer {
	final ComparisonRunner owner;

	RunnerCallback(ComparisonRunner owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(List blocks, @Nullable Map extra, @Nullable DiffBlockApplier applier,
	                     CompareBlockBuilder bld) {
		synchronized (this) {
			if (owner.current != bld) {
				return;
			}
		}

		DisplayManager.syncExec(() -> {
			if (!bld.isUpToDate()) {
				return;
			}

			ComparisonRunner.applyResult(owner.state, blocks, applier);
		});
	}
}
