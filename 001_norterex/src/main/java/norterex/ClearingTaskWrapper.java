/*
 * Wraps a queued task so that the owner's recorded request is reset to null when the task ends,
 * whether it finishes, throws or is cancelled. This lets the next identical update be queued
 * again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClearingTaskWrapper implements StoppableTask {
	final StoppableTask delegate;
	final AsyncCompareTaskBase owner;

	ClearingTaskWrapper(AsyncCompareTaskBase owner, StoppableTask delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public String getName() {
		return this.delegate.getName();
	}

	@Override
	public void run2(@NotNull Flag cancellationToken) throws CancelledException4 {
		if(cancellationToken == null) {
			reportNullArgument(0);
		}

		try {
			this.delegate.run2(cancellationToken);
		} finally {
			this.owner.compareResult = null;
			this.owner.beforePath = null;
			this.owner.afterPath = null;
			this.owner.revision = null;
		}

	}

	private static void reportNullArgument(int i) {
		String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(message);
	}
}
