/*
 * Drop handler for a text field: an accepted dropped path replaces its text, which is selected and
 * focused so the next keystroke overwrites it.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

final class TextDropTarget
extends PathDropTarget
{
	private final Text text;

	TextDropTarget( Text control, boolean acceptFiles, boolean acceptDirs ){ super( control, acceptFiles, acceptDirs );
		text = control;
	}

	@Override
	protected void accept( @NotNull Path path ){
		text.setText( path.toString() );
		text.selectAll();
		text.setFocus();
	}
}
