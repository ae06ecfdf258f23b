/*
 * Wrapper that adds nothing: both wrap methods hand back their argument, so callers place content
 * straight into the parent.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class PassThroughWrapper
implements ContentWrapper
{
	@Override
	public @NotNull Composite wrap( @NotNull Composite parent ){
		return parent;
	}

	@Override
	public @NotNull Control wrap( @NotNull Control control ){
		return control;
	}
}
