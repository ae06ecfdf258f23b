package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Interface for wrapping a control with an additional widget at any place into a parent composite.
 */
public interface ContentWrapper
{
/*##################################################################################################
|  Instance native section
|#################################################################################################*/
	/**
	 * Wraps the specified parent composite with the additional widget.
	 *
	 * @param parent - the parent to wrap
	 * @return the wrapping composite
	 */
	@NotNull Composite wrap( @NotNull Composite parent );

	/**
	 * Wraps the specified control with the additional widget.
	 *
	 * @param control - the control to wrap
	 * @return the wrapping control
	 */
	@NotNull Control wrap( @NotNull Control control );
}
