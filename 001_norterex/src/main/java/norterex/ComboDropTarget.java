/*
 * Drop handler for a combo: an accepted dropped path replaces the combo text, which is then fully
 * selected and focused so typing overwrites it.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.jetbrains.annotations.NotNull;

final class ComboDropTarget
extends PathDropTarget
{
	private final Combo combo;

	ComboDropTarget( Combo control, boolean acceptFiles, boolean acceptDirectories ){ super( control, acceptFiles, acceptDirectories );
		combo = control;
	}

	@Override
	protected void accept( @NotNull Path path ){
		String text = path.toString();
		combo.setText( text );
		combo.setSelection( new Point( 0, text.length() ) );
		combo.setFocus();
	}
}
