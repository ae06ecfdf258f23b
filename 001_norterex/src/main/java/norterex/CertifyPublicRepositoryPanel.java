/*
 * Option dialog whose info area adds a confirmation checkbox and a warning below the inherited
 * content. The control returned by getLogger() stays disabled until that checkbox is checked. The
 * constructor disables it first, and createInfoArea ties its enabled state to the checkbox. The
 * layout stacks the three parts in one grid column.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class CertifyPublicRepositoryPanel extends OptionDialog
{
	private CheckBoxField confirmCheckbox;

	CertifyPublicRepositoryPanel (HobbyLicenseValidator validator, MessageIcon icon, String title, String message, String defaultOption, String optionalOption, String optionalMessage, String details, boolean isBusy, ShellScope shellScope)
	{
		super (icon, title, message, defaultOption, optionalOption, optionalMessage, details, isBusy, shellScope);
		// Starts disabled before the info area exists.
		this.getLogger ().setEnabled (false);
	}

	@Override
	protected Control createInfoArea (Composite parent, int symbolicWidth, MnemonicAssigner mnemonicAssigner)
	{
		final Composite panel = WidgetFactory.createPanel (parent);
		// The inherited info area is built inside the new panel, not the parent, so the grid below
		// can place it above the checkbox.
		Control result = super.createInfoArea (panel, symbolicWidth, mnemonicAssigner);

		this.confirmCheckbox = new CheckBoxField ("I confirm this repository is open-source and Examplesoft may verify it", panel);
		this.confirmCheckbox.attachTo (mnemonicAssigner);
		this.confirmCheckbox.bind (e -> this.getLogger ().setEnabled (this.confirmCheckbox.isChecked ()));
		// Disabled again after binding because the checkbox starts unchecked: checking it enables
		// the control, unchecking disables it again.
		this.getLogger ().setEnabled (false);

		GridBuilder builder = GridBuilder.create (panel);
		builder.setup ();

		builder.addColumn ();
		builder.addRow ();
		builder.add (result, 0, 0, 1, 2);
		builder.addSpacing ();
		builder.add (this.confirmCheckbox, builder.addRow (), 0, 1, 2);
		builder.addSpacing ();
		builder.add (WidgetFactory.createTextLabel ("Your hobby-use license may be invalidated if requests are made to verify closed-source repositories!", panel), builder.addRow (), 0, 1, 2);

		return panel;
	}
}
