/*
 * Filter bar of the files view that reports the item count of the view's diff panel's files table
 * and forwards the filter text, null included, to that same table.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class FilesFilterPanel extends FilterBar {

	final FilesViewImpl view;

	FilesFilterPanel( FilesViewImpl view, PatternSearchBase owner, Composite parent ) {
		super( owner, parent );
		this.view = view;
	}

	@Override
	protected int getCount() {
		return view.diffPanel.filesTable.getItemCount();
	}

	@Override
	protected void applyFilter( @Nullable String value ) {
		view.diffPanel.filesTable.setFilterText( value );
	}
}
