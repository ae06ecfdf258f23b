package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface PageContent
{
	/**
	 * Creates a control displaying the content on the page.
	 * @param parent the parent page.
	 * @return the content.
	 */
	@NotNull Control createControl(@NotNull Composite parent);

	/**
	 * Initializes all controls on the page.
	 *
	 * @param assigner the mnemonic assigner for the controls on this page
	 */
	void initialize(@NotNull MnemonicAssigner assigner);

	/**
	 * The untranslated name used as the tree label, translated for display, and stored as the last
	 * selected page.
	 */
	String getPageName();
}
