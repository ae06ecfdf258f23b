package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filter bar of a file list that the view options can thin out: besides the count of the filtered
 * list, its tooltip tells how many files the view options hide.
 */
abstract class FilterBar extends FilterBarBase {

	protected FilterBar( @NotNull PatternSearchBase owner, @NotNull Composite parent ) {
		super( owner, parent );
	}

	/**
	 * The number of items in the filtered list.
	 */
	protected abstract int getCount();

	/**
	 * Applies the filter pattern to the list; null shows all items.
	 */
	protected abstract void applyFilter( @Nullable String value );

	@Override
	protected final int getFilterIndex() {
		// The bar's count is the size of the filtered list.
		return getCount();
	}

	@Override
	protected final void setFilterText( @Nullable String text ) {
		applyFilter( text );
	}

	/**
	 * Shows in the tooltip how many of all files (total) the view options hide, by kind; a null
	 * info means nothing is known about hidden files. The count is refreshed, too.
	 */
	public void update( @Nullable HiddenFilesInfo hidden, int total ) {
		// After disposal neither the tooltip nor the count is touched.
		if (getControl().isDisposed()) {
			return;
		}

		StringBuilder text = new StringBuilder();
		if (hidden != null) {
			appendCount( text, hidden.getHiddenChanged(), "changed" );
			appendCount( text, hidden.getHiddenUnchanged(), "unchanged" );
			appendCount( text, hidden.getHiddenIgnored(), "ignored" );
		}
		// E.g. 2 changed and 5 ignored hidden out of 40 gives "Hidden by the view options: 2
		// changed, 5 ignored of 40 files". Nothing hidden removes the tooltip.
		getControl().setToolTipText( text.length() > 0 ? "Hidden by the view options: " + text + " of " + total + " files" : null );
		// The count is refreshed without applying the pattern again.
		update( false );
	}

	private static void appendCount( StringBuilder text, int count, String kind ) {
		// Zero and negative counts are left out.
		if (count <= 0) {
			return;
		}
		if (text.length() > 0) {
			text.append( ", " );
		}
		text.append( count ).append( ' ' ).append( kind );
	}
}
