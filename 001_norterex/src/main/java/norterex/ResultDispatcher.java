/*
 * Receives a finished BlockMerger's ranges and appliers and passes them to
 * MergeController.applyResults on the UI thread, unless a newer task has replaced the one that
 * finished.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class ResultDispatcher implements MergeCallback {
	final LineCompareOptions callback;
	final MergeController controller;

	ResultDispatcher(MergeController controller, LineCompareOptions callback) {
		this.controller = controller;
		this.callback = callback;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onMergeComplete(List leftRanges,
								List rightRanges,
								@Nullable DiffBlockApplier leftApplier,
								@Nullable DiffBlockApplier rightApplier,
								BlockMerger task) {
		// Results from any task other than the controller's currentTask are dropped.
		synchronized(this) {
			if (this.controller.currentTask != task) {
				return;
			}
		}

		LineCompareOptions settings = this.callback;
		DisplayManager.syncExec(() -> {
			// Checked again on the UI thread, because the task can stop being up to date while
			// waiting.
			if (!task.isUpToDate()) {
				return;
			}
			this.controller.applyResults(leftRanges, rightRanges, leftApplier, rightApplier, settings);
		}, this.controller.uiExecutor);
	}
}
