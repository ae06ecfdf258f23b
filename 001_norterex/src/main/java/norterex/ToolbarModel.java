/*
 * Ordered list of toolbar items, action entries and separators, optionally backed by a PrefsNode
 * so each change is also written to preferences. load reads a saved model or seeds a new node from
 * a default. bindItems and bindItemsTo replay the items onto a UI target through MappingVisitor,
 * and copyFrom replays another model into this one through AppendVisitor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class ToolbarModel {
	/**
	 * Runs inside node.write. A child named by context is read as it is; otherwise the child is
	 * created and filled from the default model, which also writes the default's items into it.
	 * The result must be non-null.
	 */
	public static ToolbarModel load(String context, PrefsNode node, Supplier defaultProvider) {
		return Assertions.requireNotNull((ToolbarModel) node.write(() -> {
			PrefsNode foundNode = node.findChild(context);
			if (foundNode != null) {
				return new ToolbarModel(foundNode);
			} else {
				PrefsNode childNode = node.getOrAddChild(context);
				ToolbarModel newModel = new ToolbarModel(childNode);
				newModel.copyFrom((ToolbarModel) defaultProvider.get());
				return newModel;
			}
		}));
	}

	private final List items = new ArrayList();
	private final PrefsNode store;
	private final PrefsGroup itemsStore;
	private boolean visible = true;
	private boolean textBelowIcon = true;

	/**
	 * Entries with an id become action entries; entries without one become separators, not
	 * stretching unless stored. Missing textBelowIcon and visible keys keep the default of true.
	 */
	private ToolbarModel(PrefsNode store) {
		this.store = store;
		itemsStore = store.getOrAddGroup("items");
		items.addAll(itemsStore.readAll((node) -> {
			String id = node.getString("id", null);
			if (id != null) {
				return new ToolbarActionEntry(ActionEvent.of(id));
			} else {
				boolean stretch = node.getBoolean("stretching", false);
				return new SeparatorItem(stretch);
			}
		}));
		textBelowIcon = store.getBoolean("textBelowIcon", textBelowIcon);
		visible = store.getBoolean("visible", visible);
	}

	/**
	 * Memory-only model: with no store, the setters and item changes skip persistence.
	 */
	public ToolbarModel() {
		store = null;
		itemsStore = null;
	}

	public boolean getTextBelowIcon() {
		return textBelowIcon;
	}

	public void setTextBelowIcon(boolean textBelowIcon) {
		this.textBelowIcon = textBelowIcon;
		if (store != null) {
			store.putBoolean("textBelowIcon", textBelowIcon);
		}

	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (store != null) {
			store.putBoolean("visible", visible);
		}

	}

	public void addItem(@NotNull ActionEvent action) {
		if (action == null) {
			notNull(0);
		}

		addItem(items.size(), action);
	}

	/**
	 * The id is written to the store entry at the same index as the list insert.
	 */
	public void addItem(int index, @NotNull ActionEvent action) {
		if (action == null) {
			notNull(1);
		}

		items.add(index, new ToolbarActionEntry(action));
		if (itemsStore != null) {
			itemsStore.get(index).putString("id", action.getId());
		}

	}

	/**
	 * Separators always go to the end, both in the list and as a new store entry.
	 */
	public void addStretch(boolean stretch) {
		items.add(new SeparatorItem(stretch));
		if (itemsStore != null) {
			itemsStore.newEntry().putBoolean("stretching", stretch);
		}

	}

	public void bindItems(@NotNull PanelBuilder builder, @NotNull ActionRegistry registry) {
		if (builder == null) {
			notNull(2);
		}

		if (registry == null) {
			notNull(3);
		}

		builder.buildWith(textBelowIcon, (target) -> {
			bindItemsTo(target, registry);
		});
	}

	public void bindItemsTo(@NotNull ItemAppender target, @NotNull ActionRegistry registry) {
		if (target == null) {
			notNull(4);
		}

		if (registry == null) {
			notNull(5);
		}

		accept(new MappingVisitor(this, target, registry));
	}

	public void accept(ItemVisitor visitor) {
		for (Object itemObj : items) {
			ToolbarModelItem item = (ToolbarModelItem) itemObj;
			item.accept(visitor);
		}

	}

	public void clearItems() {
		items.clear();
		if (itemsStore != null) {
			itemsStore.clear();
		}

	}

	/**
	 * Separators are skipped but counted, so for [A, separator, B] a lookup of B returns 2; no
	 * match returns -1.
	 */
	public int indexOfItem(@NotNull ActionEvent action) {
		if (action == null) {
			notNull(6);
		}

		for (int index = 0; index < items.size(); ++index) {
			Object itemObj = items.get(index);
			if (itemObj instanceof ToolbarActionEntry) {
				ToolbarActionEntry actionItem = (ToolbarActionEntry) itemObj;
				if (Objects.equals(actionItem.getAction(), action)) {
					return index;
				}
			}
		}

		return -1;
	}

	public void copyFrom(@NotNull ToolbarModel model) {
		if (model == null) {
			notNull(7);
		}

		// Copying a model onto itself is rejected, because clearing first would leave nothing to
		// copy.
		Assertions.assertTrue(model != this);
		clearItems();
		model.accept(new AppendVisitor(this));
	}

	/**
	 * Codes 1, 3 and 5 name parameter index 1, and every other code names index 0. For example,
	 * bindItems(builder, null) passes 3 and reports "Argument 1 ...".
	 */
	private static void notNull(int arg) {
		String message = "Argument %s for @NotNull parameter must not be null";
		Object[] args = new Object[1];
		switch (arg) {
			case 1:
			case 3:
			case 5:
				args[0] = "1";
				break;
			default:
				args[0] = "0";
				break;
		}

		String exceptionMessage = String.format(message, args);
		IllegalArgumentException exception = new IllegalArgumentException(exceptionMessage);
		throw exception;
	}
}
