/*
 * DialogTask over an Iterable: refreshAfterLoad calls processItem on each item in order except
 * skipItem, and a ValidationException from any item stops the loop and propagates.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class IterableTask extends DialogTask {
	private Iterable items;
	private Object skipItem;

	protected abstract void processItem( @NotNull Object object ) throws ValidationException;

	protected IterableTask( @NotNull String key, String title, String text, String message, @NotNull ShellScope shellScope ) {
		super( key, title, text, message, shellScope );
	}

	public final void runForItems( @NotNull Iterable items, Consumer consumer ) {
		this.items = items;
		runLoad( consumer );
	}

	public final void runForItems( @NotNull Object skipItem, @NotNull Iterable items, Runnable onComplete ) {
		this.skipItem = skipItem;
		this.items = items;
		// skipItem also becomes the dialog's current item, which refreshAfterLoad then leaves out.
		setCurrentAndRun( skipItem, onComplete );
	}

	protected final void refreshAfterLoad() throws ValidationException {
		java.util.Iterator iter = this.items.iterator();
		for( ; iter.hasNext(); ) {
			Object item = iter.next();
			// Identity test: while skipItem is null, null items are skipped.
			if( item == this.skipItem ) continue;
			processItem( item );
		}
	}
}
