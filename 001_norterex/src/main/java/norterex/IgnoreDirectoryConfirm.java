/*
 * Confirmation dialog for ignoring a directory that adds a chooser for the ignore file to write
 * to. createInfoArea stacks the standard info area above the chooser inside one panel. The chosen
 * location is captured when the shell is disposed, so getLocation returns it only after the dialog
 * has closed and null before then.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class IgnoreDirectoryConfirm extends OptionDialog {
	private final Preferences repository;
	private IgnoreLocationChooser locationChooser;
	private IgnoreLocation location;

	protected IgnoreDirectoryConfirm( String directory, Preferences preferences, ShellScope shellScope ) {
		super( "sgIgnoreDirectoryConfirm", IgnoreStrings.ignoreLabel(),
			   IgnoreStrings.ignoreDirectoryQuestion( directory ),
			   IgnoreStrings.ignoreDirectoryHint(), IgnoreStrings.ignoreMenuText(), false, shellScope );
		this.repository = preferences;
	}

	@Override
	protected Control createInfoArea( Composite parent, int i, MnemonicAssigner mnemonics ) {
		Composite panel = WidgetFactory.createPanel( parent );
		Control control = super.createInfoArea( panel, i, mnemonics );
		this.locationChooser = new IgnoreLocationChooser( this.repository, panel );
		this.locationChooser.attach( mnemonics );
		LayoutBuilder layout = LayoutBuilder.create( panel );
		layout.addControl( control );
		layout.newRow();
		layout.addGrid( this.locationChooser.createPanel() );
		return panel;
	}

	@Override
	protected void disposeShell( int i ) {
		// Read before the superclass disposes the shell, while the chooser's combo widget is still
		// alive.
		this.location = this.locationChooser.getLocation();
		super.disposeShell( i );
	}

	protected IgnoreLocation getLocation() {
		return this.location;
	}
}
