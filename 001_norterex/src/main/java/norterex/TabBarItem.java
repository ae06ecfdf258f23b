package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One tab of a {@link TabbedBar}: its label and the object it stands for.
 */
public final class TabBarItem {
	private final TabbedBar bar;
	@Nullable
	private final Object data;
	@NotNull
	private String text;

	TabBarItem(@NotNull TabbedBar bar, @NotNull String text, @Nullable Object data) {
		this.bar = bar;
		this.text = text;
		this.data = data;
	}

	@Nullable
	public Object getData() {
		return data;
	}

	@NotNull
	public String getText() {
		return text;
	}

	public void setText(@NotNull String text) {
		this.text = text;
		// The bar is laid out again because a tab's width follows its text.
		bar.itemChanged();
	}

	/**
	 * Removes the tab from its bar.
	 */
	public void dispose() {
		// A second dispose does nothing, since removeItem ignores items no longer in the bar.
		bar.removeItem(this);
	}
}
