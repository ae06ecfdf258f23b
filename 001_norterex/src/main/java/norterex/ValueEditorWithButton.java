/*
 * Pairs a ValueEditor with a toolbar button that the constructor creates under the given parent;
 * most calls delegate to the editor. applyState applies two flags: selected enables the editor,
 * and the button is enabled only when selected and available both hold. setSelected reapplies them
 * only when the value changes, while update always reapplies them.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Couples a value editor with a toolbar button.
 */
public abstract class ValueEditorWithButton
{
	protected final ValueEditor context;
	private final ButtonAction toolbarWidget;
	private boolean selected;
	private boolean available;


	protected ValueEditorWithButton( @NotNull ValueEditor payload, @NotNull Image image, @NotNull String tooltip, @NotNull Composite parent )
	{
		// The constructor does not call applyState, so the flags first take effect on update or on
		// a setSelected call with a new value.
		selected = true;
		available = true;

		context = payload;
		toolbarWidget = new OwnedActionItem( this, image, tooltip );
		toolbarWidget.createButton( parent );
	}

	public void setSelected( boolean selected )
	{
		if( this.selected==selected )
		{
			return;
		}

		this.selected = selected;
		applyState();
	}

	public void setVisible3( boolean visible )
	{
		context.setVisible( visible );
		toolbarWidget.getButton().setVisible(visible);
	}

	public void setTooltipText( @Nullable String tooltipText )
	{
		context.setValue( tooltipText );
	}

	public final void refresh()
	{
		context.finish();
	}

	public final void addTo( MnemonicAssigner assigner )
	{
		context.addTo( assigner );
		assigner.addButton( getButton() );
	}

	protected abstract void activate();

	/**
	 * Applies the selected and available flags to the editor and the button again.
	 */
	public void update()
	{
		applyState();
	}

	public final ValueEditor getValueEditor()
	{
		return context;
	}

	@NotNull
	public final Button getButton()
	{
		return toolbarWidget.getButton();
	}

	public Control getControl()
	{
		return context.createControl();
	}

	public boolean hasNoSelection()
	{
		// True while the editor's value is null.
		return context.getValue() == null;
	}

	public void addListener( @NotNull EditorListener listener )
	{
		context.addListener( listener );
	}

	/**
	 * Removes the editor's control and the toolbar button from their parents.
	 */
	public void detach()
	{
		context.getControl().dispose();
		getButton().dispose();
	}

	private void applyState()
	{
		context.setEnabled(selected);
		// Example: with selected true and available false, the editor is enabled but the button is
		// not.
		toolbarWidget.setEnabled( selected && available );
	}

}
