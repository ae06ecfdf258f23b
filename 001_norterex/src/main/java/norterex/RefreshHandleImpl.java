package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The session of one pending refresh request: its text becomes the request's label in the title,
 * and closing it removes the request again.
 */
final class RefreshHandleImpl implements ScopedSession {
	@NotNull private final LogGraphPresenter store;
	@NotNull private final IndexedRef entry;
	@NotNull private final ProgressSink sink;

	RefreshHandleImpl(@NotNull LogGraphPresenter store, @NotNull IndexedRef entry, @NotNull ProgressSink sink) {
		this.store = store;
		this.entry = entry;
		this.sink = sink;
	}

	@Override
	public void close() {
		this.store.removePendingRequest(this.entry);
	}

	@Override
	public void setProgress(long value, long maxValue) {
		this.sink.setProgress(value, maxValue);
	}

	@Override
	public void setText(@Nullable String text) {
		synchronized (this.entry) {
			this.entry.label = text;
		}
		this.sink.setText(text);
		this.store.notifyRefreshTimer();
	}
}
