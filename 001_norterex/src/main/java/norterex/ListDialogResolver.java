/*
 * Text column for ListDialog rows: each row value is cast to String, shown unchanged, and its icon
 * comes from the owning dialog's imageFor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ListDialogResolver extends TextColumnBase {
	ListDialogResolver(ListDialog owner, String value) {
		super(value);

		dialog = owner;
	}

	@Nullable
	public PaintableImage imageFor(@NotNull String value) {
		return dialog.imageFor(value);
	}

	protected String formatText(@NotNull String value) {
		return value;
	}

	@Override
	protected String toText(@NotNull Object value) {
		return formatText((String) value);

	}

	@Override
	@Nullable
	public PaintableImage getIcon(@NotNull Object value) {
		return imageFor((String) value);

	}

	final ListDialog dialog;
}
