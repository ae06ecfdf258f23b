package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a tree of pages on the left and the selected page on the right.
 */
public abstract class PageTreePanel extends DialogBase
{
	/** map of tree items by a control */
	final Map                               	pageItems = new HashMap();
	/** the search field above the tree */
	private final SearchField               	searchField = SearchField.create();
	/** the object holding the name of the last selected page if still present */
	private final ObjectHolder 				lastPageStore;
	/** the tree of pages */
	Tree                                    	tree;
	private CardPanel                       	pageHolder;
	/** the label with the title of the selected page */
	private Label                           	titleLabel;
	/** the page to be selected after open */
	private PageCard 						initialPage;

	protected abstract void buildPageContent(@NotNull Composite parent);

	protected PageTreePanel(int flags, @NotNull String title, @NotNull ObjectHolder lastPageStore, @NotNull ShellScope context)
	{
		super(flags, title, context);
		this.lastPageStore = lastPageStore;
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent)
	{
		Composite content = WidgetFactory.createPanel(parent);

		Control searchControl = searchField.createControl("Search", content);
		searchField.addClearButtonListener();

		// pane with page list on left, pages on right
		int flags = SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION;
		tree = new Tree(content, flags);
		DisplayManager.getDispatcher().register(tree);
		pageHolder = new CardPanel(content);
		buildPageContent(pageHolder);
		Sizes.apply(tree);

		Listener selectionPainter = event ->{
			if (event.type == SWT.EraseItem) {
				WidgetUtils.applySelectionForeground(event);
				WidgetUtils.applySelectionBackground(event);
				if (Platform2.isLinux()) {
					// On Linux only the foreground bit survives, so the native painter draws the
					// text over the custom background.
					event.detail &= SWT.FOREGROUND;
				}
			} else if (event.type == SWT.Selection) {
				TreeItem ti = getSelectedItem();
				if (ti != null) {
					selectPage(getPageCard(ti));
				}
			}
		};
		tree.addListener(SWT.Selection, selectionPainter);

		// Custom selection painting is installed only when the theme defines a selection color,
		// and not on macOS 11 or later.
		if (ThemeUtils.getThemeColor(WidgetUtils.selectionBackgroundKey(true), tree) != null &&
				!Platform2.isMacOs11OrLater()) {
			tree.addListener(SWT.EraseItem, selectionPainter);
		}

		titleLabel = WidgetFactory.createTextLabel("Page title", content);
		titleLabel.setFont(DisplayManager.getDispatcher().getHeaderFont());

		pageHolder.setCardListener(card -> {
			// Every card shown must have been registered through createTreeItem, else this fails.
			TreeItem ti = Assertions.requireNotNull((TreeItem) pageItems.get(card));
			// The tree is scrolled only when the selection actually changed, avoiding jumps on
			// repeated card events.
			if (trySelectItem(ti))
			{
				tree.showItem(ti);
			}
		});

		// Pages are normally added during buildPageContent, before this point, so the selection is
		// deferred until the title label exists.
		if (initialPage != null)
		{
			// the item to be initially selected was added before the creation of the tree
			selectPage(initialPage);
			initialPage = null;
		}

		// panel for tree and search field on left;
		GridBuilder pb = new GridBuilder(content);
		pb.addGrowingColumn();
		pb.add(searchControl, pb.addRow(), 0);
		pb.addGapRow();
		pb.add(tree, pb.addGrowingRow(), 0);

		GridBuilder b = GridBuilder.create(content);
		b.addColumn();
		b.addGapColumn();
		b.addGrowingColumn();
		b.addRow();
		b.addFixedRow(6);
		b.addGrowingRow();

		// search field and tree on left, name of page on top right, actual page on bottom right
		b.add(pb, 0, 0, 3, 1);
		b.add(titleLabel, 0, 2);
		b.add(pageHolder, 2, 2);

		ShortcutDispatcher.register(
			new FocusControlAction(this, searchControl), ControlLayout.keyStroke(ShortcutKeys.primaryModifier, 'F'), parent.getShell());

		// search the pages when the search field is activated
		SearchHandler handler = new SearchHandler(this, parent.getDisplay());
		searchField.setActivateAction(() -> handler.accept(searchField.getValue()));

		return content;
	}

	@Override
	protected void focusFirstControl()
	{
		// On macOS focus goes to the tree; elsewhere the current card must exist.
		Control focus = Platform2.isMacOs() ? tree : Assertions.requireNotNull(pageHolder.getCurrentCard());
		WidgetUtils.restoreFocus(focus);
	}

	@Override
	protected void disposeShell(int reason)
	{
		// store the name of the card last selected
		TreeItem ti = getSelectedItem();
		if (ti != null)
		{
			// The page is remembered by its untranslated item text, and registerPage compares that
			// with the card label.
			lastPageStore.swapValue(ti.getText());
		}
		super.disposeShell(reason);
	}

	@NotNull
	protected final PageCard addPage(@NotNull PageContent page, @Nullable PageCard parent, @NotNull Composite parentCard)
	{
		// create and initialize a page
		Control control = page.createControl(parentCard);
		MnemonicAssigner assigner = MnemonicAssigner.create();
		page.initialize(assigner);
		// Mnemonics are assigned only after initialize has registered all the page's controls.
		assigner.assign();
		PageCard card = registerPage(control, page.getPageName(), parent);
		card.content = page;
		return card;
	}

	protected void initPage(@NotNull PageContent page)
	{
	}

	@NotNull
	private PageCard registerPage(@NotNull Control control, @NotNull String label, @Nullable PageCard parent)
	{
		PageCard card = createTreeItem(control, label, parent);

		// The first registered page is the fallback; a later page matching the stored name
		// overrides it.
		if (initialPage == null)
		{
			// select the first page (as fallback)
			initialPage = card;
		}

		// check if this page should be selected as initially selected page as it was the last selected page used
		String text = (String) lastPageStore.getValue();
		if (text != null && Objects.equals(text, card.getLabel()))
		{
			initialPage = card;
		}

		return card;
	}

	void selectPage(PageCard card)
	{
		Control control = card.control;
		// Pages without a control cannot be shown and are ignored.
		if (control == null)
		{
			return;
		}
		trySelectItem(card.treeItem);
		pageHolder.showCard(control);
		titleLabel.setText(Localization.translateRequired(card.getLabel(), ComponentKind.cardLabel, tree));
		if (card.content != null)
		{
			initPage(card.content);
		}
	}

	private boolean trySelectItem(TreeItem ti)
	{
		TreeItem[] selection = tree.getSelection();
		if (selection.length == 1 && selection[0] == ti)
		{
			// item already selected
			return false;
		}
		tree.setSelection(ti);
		return true;
	}

	@Nullable
	private TreeItem getSelectedItem()
	{
		TreeItem[] selection = tree.getSelection();
		return selection.length == 1 ? selection[0] : null;
	}

	private PageCard createTreeItem(Control control, String label, @Nullable PageCard parentCard)
	{
		TreeItem treeItem;
		if (parentCard != null)
		{
			TreeItem parentItem = parentCard.treeItem;
			treeItem = new TreeItem(parentItem, SWT.NONE);
			// The parent is expanded only when its first child is added, so later collapsing is
			// not undone by more children.
			if (parentItem.getItemCount() == 1)
			{
				parentItem.setExpanded(true);
			}
		}
		else
		{
			treeItem = new TreeItem(tree, SWT.NONE);
		}
		treeItem.setText(Localization.translateRequired(label, ComponentKind.cardLabel, tree));
		PageCard card = new PageCard(control, label, treeItem);
		treeItem.setData("card", card);

		// Keyed by control so the card listener can find the tree item for a shown card.
		pageItems.put(card.control, treeItem);

		return card;
	}

	final PageCard getPageCard(TreeItem treeItem)
	{
		return (PageCard) treeItem.getData("card");
	}
}
