/*
 * Dialog base bound to one item: load opens it for an optional pending item and reports the result
 * to a consumer, while setCurrentAndRun opens it on a given current item and then runs a Runnable.
 * The controls are filled from currentItem, else from pendingItem; at hasChildShells the
 * subclass's runLoadWith produces the result, which becomes currentItem before the default step
 * runs.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DialogTask extends ConfigurableDialog {
	Object currentItem;
	private Object pendingItem;

	protected abstract void apply( @NotNull Object object );

	protected abstract void onAccept();

	protected abstract void runLoadWith( @Nullable Object object, Consumer consumer );

	protected DialogTask( @NotNull String key, String title, String text, String message, @NotNull ShellScope scope ) {
		super( 268437616, key, title, text, scope );
		setTitle( title );
		setMessage( message );
	}

	@Override
	protected void buildContent( @NotNull Shell shell ) {
		super.buildContent( shell );
		if( this.currentItem != null ) {
			apply( this.currentItem );
		} else if( this.pendingItem != null ) {
			apply( this.pendingItem );
		}
	}

	@Override
	protected void focusFirstControl() {
		onAccept();
	}

	@Override
	protected void hasChildShells() {
		runLoadWith( this.currentItem, ( result ) -> {
			// runLoadWith may return a new object only when there is no current item; otherwise it
			// must hand back that same object.
			Assertions.assertTrue( this.currentItem == null || result == this.currentItem );
			this.currentItem = result;
			proceedWithDefault();
		} );
	}

	protected final void runLoad( Consumer consumer ) {
		load( null, consumer );
	}

	public final void load( @Nullable Object pendingItem, Consumer consumer ) {
		this.pendingItem = pendingItem;
		show( new ConsumerCallback( this, consumer ) );
	}

	public final void setCurrentAndRun( @NotNull Object currentItem, Runnable onComplete ) {
		this.currentItem = currentItem;
		show( new DialogTaskCompletionCallback( this, onComplete ) );
	}

	private void proceedWithDefault() {
		super.hasChildShells();
	}
}
