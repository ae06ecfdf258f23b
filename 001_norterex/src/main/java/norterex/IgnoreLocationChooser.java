/*
 * Combo box for choosing which ignore file receives new patterns, remembering the choice in
 * preferences under "ignore.location". getLocation maps the selected index to a location and
 * stores that index, so the next chooser starts from the last choice.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public final class IgnoreLocationChooser {
	private final Preferences repository;
	private final ComboField locationList;

	public IgnoreLocationChooser( Preferences preferences, Composite parent ) {
		this.repository = preferences;
		this.locationList = new ComboField( "Ignore File", parent, true );
		List locations = new ArrayList( 3 );
		locations.add( ".git/info/exclude (only for this repository)" );
		locations.add( ".gitignore in repository root directory" );
		locations.add( ".gitignore in parent directory" );
		this.locationList.setItems( locations );
		// The stored index defaults to 2 (parent directory) and is clamped to 0..2; a stale stored
		// value such as 5 selects index 2.
		int index = RangeUtils.clamp( 0, PreferenceUtils.getInt( "ignore.location", 2, preferences ), locations.size() - 1 );
		this.locationList.selectIndex( index );
	}

	public IgnoreLocation getLocation() {
		int selected = this.locationList.getSelectedIndex();
		this.repository.putInt( "ignore.location", selected );
		if ( selected == 0 ) {
			return IgnoreLocation.excludesFile;
		} else {
			// Any index other than 0 or 1 maps to the parent directory.
			return selected == 1 ? IgnoreLocation.rootDir : IgnoreLocation.parentDir;
		}
	}

	public void attach( MnemonicAssigner mnemonics ) {
		this.locationList.assignMnemonic( mnemonics );
	}

	public GridBuilder createPanel() {
		GridBuilder grid = new GridBuilder( this.locationList.getControl().getParent() );
		grid.withoutMargins();
		grid.withoutSpacing();
		grid.fillHorizontally();
		grid.grabHorizontally();
		grid.addField( this.locationList, 0, 0 );
		return grid;
	}
}
