/*
 * Scoped session that passes progress values and text straight to a progress sink; close does
 * nothing and leaves the sink untouched.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ProgressBridge implements ScopedSession {
	final ProgressSink progressTarget;

	ProgressBridge(LogGraphPresenter factory, ProgressSink target) {
		this.progressTarget = target;
	}

	@Override
	public void close() {
	}

	@Override
	public void setProgress(long value, long max) {
		this.progressTarget.setProgress(value, max);
	}

	@Override
	public void setText(@Nullable String text) {
		this.progressTarget.setText(text);
	}
}
