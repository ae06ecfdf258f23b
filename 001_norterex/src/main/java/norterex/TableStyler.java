/*
 * Sets a ControlState's rows after installing or clearing an exclude set: a non-empty set adds an
 * ExcludeFilter comparator and gives excluded items the table.auxiliary.foregroundDark color.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class TableStyler {
	private static final ColorValue foregroundStyle = new ColorValue( "table.auxiliary.foregroundDark" );

	public static void setItemsAndFilter( List items,
										  Set excludeFilter,
										  boolean redundantFiltering,
										  ControlState viewer ) {
		// A switch of the foreground styling forces redundantFiltering to true for setRows,
		// whatever the caller passed.
		if( applyFilter( viewer, excludeFilter ) ) {
			redundantFiltering = true;
		}
		viewer.setRows( items, redundantFiltering, false );
	}

	// returns whether the foreground styling was switched on or off
	public static boolean applyFilter( ControlState viewer, final Set excludeFilter ) {
		ForegroundProvider oldFilter = viewer.getForegroundProvider();
		if( excludeFilter != null && !excludeFilter.isEmpty() ) {
			viewer.setComparator( new ExcludeFilter( excludeFilter ) );
			viewer.setForegroundProvider( ( item ) -> excludeFilter.contains( item ) ? foregroundStyle : null );
			// True only when styling switches: no previous provider here means it just turned on;
			// in the branch below, an existing one means it just turned off.
			return oldFilter == null;
		} else {
			viewer.setComparator( ( Comparator )null );
			viewer.setForegroundProvider( ( ForegroundProvider )null );
			return oldFilter != null;
		}
	}
}
