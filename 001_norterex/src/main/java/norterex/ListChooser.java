/*
 * Dual-table chooser: items move between the ObservableList inputs of an Available and a Selected
 * table through Add and Remove buttons, row activation, row menus and drag and drop, and the
 * Selected table also carries the moveUpAction and moveDownAction actions. createControl builds
 * the panels, models, actions, buttons and layout, so it must run before setItems,
 * getSelectedItems or layoutButtons. AddAction takes items into Selected through convertItems;
 * Remove sends them back through addItems. Subclasses supply the column label through createLabel
 * and may replace added items through canAdd and transform.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ListChooser {
	static final Logger2 log = Log.getLogger( "q.dualTableChooser" );
	/**
	 * Passed to AddAction as atSelection: when true, added items are inserted at the selected row
	 * of the Selected table instead of appended.
	 */
	private final boolean addAllowed;
	private ControlState availablePanel;
	ViewerInputBinding availableModel;
	ControlState selectedPanel;
	ViewerInputBinding selectedModel;
	/**
	 * Selection of the Selected table; AddAction reads its index, and Remove and the move actions
	 * act on it.
	 */
	SelectionModel selection;
	private Action addAction;
	private Action removeAction;
	private Action moveUpAction;
	private Action moveDownAction;
	private Button addButton;
	private Button removeButton;

	protected abstract TableModel createLabel( String title );

	public ListChooser( boolean addAllowed ) {
		this.addAllowed = addAllowed;
	}

	public ViewerInputBinding getSelectedModel() {
		return selectedModel;
	}

	/**
	 * An unmodifiable view, not a copy, so it follows later changes to the Selected input.
	 */
	public List getSelectedItems() {
		return Collections.unmodifiableList( selectedModel.getInput() );
	}

	public SelectionModel getSelection() {
		return selection;
	}

	public Control createControl( @Nullable String title, @NotNull Composite parent ) {
		Composite composite = WidgetFactory.createPanel( parent );
		this.availablePanel = createPanel( "Available", true, composite );
		this.availablePanel.useSingleColumnResize();
		this.availablePanel.setPreferredSize( new Point( 150, 200 ) );
		Control availableControl = this.availablePanel.getControl();
		this.availablePanel.applyColumnStates( new SortSpec[] { new SortSpec( "Available", false ) } );
		this.availableModel = createModel( this.availablePanel );
		SelectionModel availableSelection = SelectionModel.fromRx( this.availableModel );
		this.selectedPanel = createPanel( "Selected", false, composite );
		this.selectedPanel.useSingleColumnResize();
		this.selectedPanel.setPreferredSize( new Point( 150, 200 ) );
		Control selectedControl = this.selectedPanel.getControl();
		this.selectedModel = createModel( this.selectedPanel );
		this.selection = SelectionModel.fromRx( this.selectedModel );
		// Must follow both createModel calls, since it installs drag and drop on their viewers.
		setupListeners();
		this.addAction = createAddAction( availableSelection, this.addAllowed );
		this.removeAction = createRemoveAction();
		this.moveUpAction = new OrderedListTable( this.selectedModel.getInput(), this.selection, this.selectedPanel );
		this.moveDownAction = new MoveToEndAction( this.selectedModel.getInput(), this.selection, this.selectedPanel );
		// Row activation runs Add in the Available table and Remove in the Selected table.
		this.availablePanel.addActivateAction( this.addAction );
		this.selectedPanel.addActivateAction( this.removeAction );
		this.addButton = ButtonFactory.createButton( this.addAction, composite );
		// The arrows point at the target table and are placed around the caption each action set.
		this.addButton.setText( this.addButton.getText() + " >>" );
		this.removeButton = ButtonFactory.createButton( this.removeAction, composite );
		this.removeButton.setText( "<< " + this.removeButton.getText() );
		this.availablePanel.addRowAction( menu -> menu.add( this.addAction ) );
		addActionsToMenu();
		// The Available menu holds only Add; the Selected menu comes from fillActions, which
		// subclasses may override.
		this.selectedPanel.addRowAction( menu -> fillActions( menu ) );
		// Rows are fill, button, gap, button, fill and columns are table, gap, buttons, gap,
		// table; grid.add takes row and column, then optional row and column spans, so the buttons
		// sit in column 2 on rows 1 and 3.
		GridBuilder grid = GridBuilder.create( composite );
		grid.addFillRow();
		grid.addPreferredRow();
		grid.addGapRow();
		grid.addPreferredRow();
		grid.addFillRow();
		grid.addFillColumn();
		grid.addGapColumn();
		grid.addPreferredColumn();
		grid.addGapColumn();
		grid.addFillColumn();
		// Each table spans all five rows, so the button pair in the middle column stays centred
		// between the two fill rows.
		grid.add( availableControl, 0, 0, 5, 1 );
		grid.add( this.addButton, 1, 2 );
		grid.add( this.removeButton, 3, 2 );
		grid.add( selectedControl, 0, 4, 5, 1 );
		// A title adds a gap and a preferred column on the right; the label, sized from 500 times
		// the DPI factor, spans every row of that new last column.
		if( title != null ) {
			grid.addGapColumn();
			grid.addPreferredColumn();
			Control titleLabel = ControlFactory.createLabel( title, DisplayManager.getDispatcher().getDefaultStyle(), 500 * WidgetUtils.getDpiFactorOf( composite ), composite );
			grid.add( titleLabel, 0, grid.getLastColumnIndex(), grid.getLastRowIndex() + 1, 1 );
		}
		return composite;
	}

	public void layoutButtons( MnemonicAssigner assigner ) {
		assigner.addButton( this.addButton );
		assigner.addButton( this.removeButton );
	}

	public void setItems( @NotNull List selected, @NotNull List all ) {
		// Available gets every item of all that is not in selected; removeAll compares with equals
		// and drops every copy. Example: all [a, b, c, b] with selected [b] leaves [a, c].
		List remaining = new ArrayList( all );
		remaining.removeAll( selected );
		CollectionUtils.replaceContents( this.selectedModel.getInput(), selected );
		CollectionUtils.replaceContents( this.availableModel.getInput(), remaining );
	}

	protected void fillActions( MenuBuilder menu ) {
		menu.add( this.removeAction );
		menu.markSeparatorNeeded();
		menu.add( this.moveUpAction );
		menu.add( this.moveDownAction );
	}

	/**
	 * With this default, convertItems and filterAddable keep every item unchanged and transform is
	 * never called.
	 */
	protected boolean canAdd( Object item ) {
		return false;
	}

	@NotNull
	protected Object transform( @NotNull Object item ) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns items to Available, dropping those canAdd accepts, then selects and reveals the ones
	 * added; the Remove action calls it.
	 */
	void addItems( Collection items ) {
		Collection filtered = filterAddable( items );
		this.availableModel.getInput().addAll( filtered );
		this.availablePanel.selectItems( filtered );
		this.availablePanel.revealFirst( filtered );
	}

	private Collection filterAddable( Collection items ) {
		Collection result = new ArrayList( items.size() );
		Iterator iter = items.iterator();
		for( ; iter.hasNext(); ) {
			Object item = iter.next();
			if( !canAdd( item ) ) result.add( item );
		}
		return result;
	}

	private void addActionsToMenu() {
		this.selectedPanel.addAction( this.removeAction );
		this.selectedPanel.addAction( this.moveUpAction );
		this.selectedPanel.addAction( this.moveDownAction );
	}

	private ControlState createPanel( String title, boolean available, Composite parent ) {
		ControlState panel = new ControlState( available, parent );
		panel.addColumn( createLabel( title ) );
		return panel;
	}

	private ViewerInputBinding createModel( ControlState panel ) {
		ViewerInputBinding binding = new ViewerInputBinding( panel );
		binding.setInput( new ObservableList() );
		return binding;
	}

	private Action createAddAction( SelectionModel selection, boolean allowed ) {
		return new AddAction( this, "Add", null, selection, allowed );
	}

	/**
	 * Keeps order and size: items canAdd accepts are swapped for transform's result, others pass
	 * as they are. Example: canAdd true only for b turns [a, b] into [a, transform(b)].
	 */
	final Collection convertItems( Collection items ) {
		Collection result = new ArrayList( items.size() );
		Iterator iter = items.iterator();
		for( ; iter.hasNext(); ) {
			Object item = iter.next();
			if( canAdd( item ) ) {
				Object converted = transform( item );
				Assertions.assertTrue( converted != item );
				Assertions.assertTrue( canAdd( converted ) );
				result.add( converted );
			} else {
				result.add( item );
			}
		}
		return result;
	}

	private Action createRemoveAction() {
		// Key stroke of modifier 0 and code 127, so the Delete key runs Remove.
		// Removed items go back into the Available table, like items dropped there.
		return new CollectionAction( "Remove", ControlLayout.of( 0, 127 ), this.selection ) {
			@Override
			protected void addItems( Collection items ) {
				// selectedModel is the outer field; addItems needs ListChooser.this, because an
				// unqualified call would reach this anonymous class's own addItems and recurse.
				selectedModel.getInput().removeAll( items );
				ListChooser.this.addItems( items );
			}
		};
	}

	// both tables are drag sources sharing one handler, each table has its own drop handler
	private void setupListeners() {
		TableSelectionHandler selectionHandler = new TableSelectionHandler( this );
		TableDragSource.install( this.availableModel.getViewer(), 2, selectionHandler );
		ListDropHandler.install( this.availableModel.getViewer(), createDropListener() );
		TableDragSource.install( this.selectedModel.getViewer(), 2, selectionHandler );
		TableDropHandler.install( this.selectedModel.getViewer(), createDropTarget() );
	}

	private DropCallbacks createDropListener() {
		return new AvailableDropCallbacks( this );
	}

	private ReorderDropCallback createDropTarget() {
		return new SelectedDropCallback( this );
	}

	private static List copyList( List list ) {
		List copy = new ArrayList( list.size() );
		Iterator iter = list.iterator();
		for( ; iter.hasNext(); ) {
			Object item = iter.next();
			copy.add( item );
		}
		return copy;
	}
}
