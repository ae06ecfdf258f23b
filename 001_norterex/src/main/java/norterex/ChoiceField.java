package norterex;

import static norterex.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A combo of items of type T, each shown as formatItem describes it.
 */
public abstract class ChoiceField<T> {
	private final ComboField inner;
	/**
	 * Null until setItems is called; getItems and lookups fail before that.
	 */
	private List items;

	@NotNull
	protected abstract String formatItem( @NotNull T item );

	protected ChoiceField(@Nullable String label, @NotNull Composite parent) {
		this(label, parent, false);
	}

	protected ChoiceField(@Nullable String label, @NotNull Composite parent, boolean readOnly)
	{
		this( new ComboField( label, parent, readOnly ) );
	}

	protected ChoiceField(@Nullable String label, @NotNull Composite parent, @NotNull ContentWrapper wrapper, boolean readOnly)
	{
		this( new ComboField( label, parent, wrapper, readOnly) );
	}

	protected ChoiceField(@NotNull ComboField f )
	{
		inner = f;
	}

	@NotNull
	public LabelledField getLabelledField() {
		return inner;
	}

	@NotNull
	public Control getControl() {
		return inner.getControl();
	}

	@NotNull
	public List getItems() {
		return Collections.unmodifiableList( items );
	}

	public void setItems( @NotNull List items) {
		// Copied, so later changes to the caller's list do not shift indexes against the combo's
		// entries.
		this.items = new ArrayList( items);

		// Combo entries share positions with items, so a combo index maps straight back to the
		// item.
		List formatted = new ArrayList( items.size() );
		for ( Iterator it = items.iterator(); it.hasNext(); ) {
			Object element = it.next();
			formatted.add( formatItem( (T) element ) );
		}

		inner.setItems(formatted);
	}

	public void setSelectedItem( @NotNull Object item) {
		inner.selectIndex( indexOfItem( item ) );
	}

	public int getSelectedIndex() {
		int index = inner.getSelectedIndex();
		// Text typed into the editable combo stands for the item that it names.
		for ( int i = 0; index < 0 && items != null && i < items.size(); i++ ) {
			if ( formatItem( (T) items.get( i ) ).equals( inner.getTextOrEmpty() ) ) {
				index = i;
			}
		}
		return index;
	}

	@NotNull
	public Object getSelectedItem() {
		int index = getSelectedIndex();
		// Fails when nothing is selected and the typed text names no item.
		assertTrue( index >= 0 );

		return items.get( index );
	}

	public int getItemCount() {
		return inner.getItemCount();
	}

	public boolean isValid() {
		// Validity here means only that the combo is enabled (the field's own flag, which
		// setEnabled sets, and the inherited one).
		return inner.getControl().getEnabled();
	}

	public void setEnabled( boolean enable) {
		inner.setEnabled(enable);
	}

	public void addListener(EditorListener listener) {
		inner.addListener( listener );
	}

	public void addTo( @NotNull MnemonicAssigner mnemonicAssigner ) {
		inner.addTo( mnemonicAssigner );
	}

	/** Same as {@link #addTo(MnemonicAssigner)}. */
	public void addListener( @NotNull MnemonicAssigner mnemonicAssigner ) {
		addTo( mnemonicAssigner );
	}

	/** Same as {@link #addTo(MnemonicAssigner)}. */
	public void attachTo( @NotNull MnemonicAssigner mnemonicAssigner ) {
		addTo( mnemonicAssigner );
	}

	/**
	 * Moves the focus to the combo.
	 */
	public void refresh() {
		inner.focus();
	}

	public void reload() {
		inner.relayout();
	}

	private int indexOfItem( @NotNull Object key) {
		// Uses equals; for duplicate items the first match is selected, and an unknown item fails
		// the assertion.
		int index = items.indexOf( key );
		assertTrue( index >= 0 );
		return index;
	}


	@NotNull
	public LabelledField getModel() {
		return getLabelledField();
	}
}
