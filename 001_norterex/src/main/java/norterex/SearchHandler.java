package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Searches the pages of a {@link PageTreePanel} for a text: a page matches when its title or the
 * text of one of its labels, buttons, links or groups contains the text, ignoring case. Each
 * search goes to the next matching page after the selected one, wrapping around; without a match
 * the display beeps.
 */
final class SearchHandler {
	private final PageTreePanel panel;
	private final Display display;

	SearchHandler(@NotNull PageTreePanel panel, @NotNull Display display) {
		this.panel = panel;
		this.display = display;
	}

	public void accept(@Nullable String text) {
		if (text == null || text.isBlank() || panel.tree == null || panel.tree.isDisposed()) {
			return;
		}
		// Locale.ROOT keeps case folding independent of the default locale. Leading and trailing
		// blanks of the input are ignored.
		String needle = text.trim().toLowerCase(Locale.ROOT);
		List<TreeItem> items = new ArrayList<>();
		// The pages are collected depth-first, parent before children, which is the order shown in
		// the tree.
		for (TreeItem item : panel.tree.getItems()) {
			collect(item, items);
		}
		if (items.isEmpty()) {
			return;
		}
		TreeItem[] selection = panel.tree.getSelection();
		// Search starts after a single selected item. With none or several selected, or an item
		// not found (indexOf -1), it starts at 0. With 5 items and index 4 selected, start is 5,
		// and 5 % 5 checks item 0 first. The selected item itself comes last.
		int start = selection.length == 1 ? items.indexOf(selection[0]) + 1 : 0;
		for (int i = 0; i < items.size(); i++) {
			TreeItem item = items.get((start + i) % items.size());
			PageCard card = panel.getPageCard(item);
			// Items without a page card are skipped.
			if (card != null && matches(card, item, needle)) {
				panel.selectPage(card);
				return;
			}
		}
		display.beep();
	}

	private static void collect(TreeItem item, List<TreeItem> items) {
		items.add(item);
		for (TreeItem child : item.getItems()) {
			collect(child, items);
		}
	}

	private static boolean matches(PageCard card, TreeItem item, String needle) {
		if (contains(item.getText(), needle) || contains(card.getLabel(), needle)) {
			return true;
		}
		// The page's control tree is searched recursively; disposed controls count as no match.
		return card.control != null && containsText(card.control, needle);
	}

	private static boolean containsText(Control control, String needle) {
		if (control.isDisposed()) {
			return false;
		}
		String text = null;
		if (control instanceof Label label) {
			text = label.getText();
		} else if (control instanceof Button button) {
			text = button.getText();
		} else if (control instanceof Link link) {
			text = link.getText();
		} else if (control instanceof Group group) {
			text = group.getText();
		}
		if (contains(text, needle)) {
			return true;
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				if (containsText(child, needle)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean contains(@Nullable String text, String needle) {
		// Mnemonic markers are ignored.
		return text != null && text.replace("&", "").toLowerCase(Locale.ROOT).contains(needle);
	}
}
