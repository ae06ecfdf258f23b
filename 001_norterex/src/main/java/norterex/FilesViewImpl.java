package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The Files view of a {@link ChangedFilesPanel}: the directory tree and the file table in a sash, and,
 * beside the tab title, the file filter with its count and the toolbar of view options. It creates
 * the panel's controls and forwards their events to the panel.
 */
final class FilesViewImpl extends FocusGroupPanel {

	final ChangedFilesPanel diffPanel;
	private final DateFormatFactory formats;
	private final SearchField searchField = SearchField.create();

	FilesViewImpl( @NotNull ChangedFilesPanel diffPanel, @NotNull String id, @NotNull String label, @NotNull FocusGroup group,
			@NotNull DateFormatFactory formats ) {
		super( id, label, group );
		this.diffPanel = diffPanel;
		this.formats = formats;
	}

	@Override
	@NotNull
	protected Control createControl( @NotNull Composite parent ) {
		ChangedFilesPanel panel = diffPanel;
		panel.sashForm = new SashPane( parent, SWT.HORIZONTAL | SWT.SMOOTH );
		// The tree comes first: updateSash reads the weights in this order.
		panel.fileSelection.build( panel.sashForm );
		panel.filesTable = new LogFilesPanel( "Select a commit to see its files.", panel.repository, formats, panel, panel.sashForm );

		// A new tree selection filters the table; selections made while the panel updates itself
		// are its own.
		panel.fileSelection.addListener( () -> {
			if (!panel.updating) {
				panel.updateSelection( null );
			}
		} );
		// Focus decides whether the tree or the table is the source of the selection.
		panel.fileSelection.removeListener( panel::updateHasSelection );
		for (Control control : (Set<Control>) panel.filesTable.getControls()) {
			control.addListener( SWT.FocusIn, event -> panel.updateHasSelection() );
		}
		panel.filesTable.runLater( panel::updateState );

		// A pane taller than wide turns the sash vertical; the weights of both orientations are
		// kept.
		panel.sashForm.addListener( SWT.Resize, event -> panel.updateSash() );
		panel.sashForm.addListener( SWT.Dispose, event -> saveSashWeights() );
		panel.updateSash();
		return panel.sashForm;
	}

	@Override
	protected Control createOptionsControl( @NotNull Composite parent ) {
		ChangedFilesPanel panel = diffPanel;
		Composite composite = WidgetFactory.createPanel( parent );
		Pair decorated = searchField.createDecorated( "File Filter", composite );
		panel.tree = new PatternSearchBase( searchField, null ) {
			@Override
			public void update( boolean execute ) {
				// The bar is built after this field, so early updates find none yet.
				if (panel.filterBar != null) {
					panel.filterBar.update( execute );
				}
			}

			@Override
			public boolean isDisposed() {
				return panel.isDisposed();
			}
		};
		panel.tree.attachTo( (PanelBuilder) decorated.second );
		panel.filterBar = new FilesFilterPanel( this, panel.tree, composite );
		panel.panel = PanelBuilder.ofComposite( composite );
		composite.setLayout( new ThreeControlLayout( panel.filterBar.getControl(), (Control) decorated.first, panel.panel ) );
		// The actions must exist before updateLayout replays them into the toolbar.
		panel.buildToolbar( this );
		panel.updateLayout();
		return composite;
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	protected Set getControls() {
		Set controls = new HashSet( diffPanel.filesTable.getControls() );
		controls.add( diffPanel.fileSelection.getTree() );
		return controls;
	}

	@Override
	protected Set getExtraControls() {
		// The filter text counts as focus of this view, too.
		return Collections.singleton( searchField.getText() );
	}

	/**
	 * Stores the weights under the keys of the current orientation, where updateSash reads them.
	 */
	private void saveSashWeights() {
		int[] weights = diffPanel.sashForm.getWeights();
		String suffix = diffPanel.sashForm.getOrientation() == SWT.VERTICAL ? "Vertical" : "Horizontal";
		diffPanel.config.putInt( "git.log.files.treeSashWeight" + suffix, weights[0] );
		diffPanel.config.putInt( "git.log.files.tableSashWeight" + suffix, weights[1] );
	}
}
