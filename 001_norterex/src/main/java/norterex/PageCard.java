package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public final class PageCard
{
	/** the card holding the UI */
	final Control control;
	/** the label of this card */
	private final String label;
	/** the tree item used in the tree */
	final TreeItem treeItem;
	/** associated content if available */
	PageContent content;

	/**
	 * Creates a page card.
	 *
	 * @param card the card holding the UI
	 * @param label the label of this card
	 * @param item the tree item used in the tree
	 */
	PageCard(Control card, String label, TreeItem item)
	{
		// The control is the map key in pageItems and is what the card panel shows.
		control = card;
		this.label = label;
		treeItem = item;
	}

	@Override
	public String toString()
	{
		return label;
	}

	/**
	 * The untranslated label; the tree shows its translation, and the last-page store compares
	 * against this value.
	 */
	protected String getLabel()
	{
		return label;
	}
}
