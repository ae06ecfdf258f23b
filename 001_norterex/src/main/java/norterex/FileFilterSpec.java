/*
 * An immutable value of items, an optional owner and a reset scope. EMPTY has no items, no owner
 * and mixed scope.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileFilterSpec {

	public static final FileFilterSpec EMPTY = new FileFilterSpec(List.of(), null, ResetScope.mixed);
	private final List items;
	private final ChangeStatusInfo owner;
	private final ResetScope mode;

	public FileFilterSpec(@NotNull List items, @Nullable ChangeStatusInfo owner, @NotNull ResetScope mode) {
		// List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list are
		// not seen. It throws NullPointerException for a null list or a null element.
		this.items = List.copyOf(items);
		this.owner = owner;
		this.mode = mode;
	}

	@NotNull
	public List getItems() {
		List items = this.items;
		return items;
	}

	@Nullable
	public ChangeStatusInfo getOwner() {
		return this.owner;
	}

	@NotNull
	public ResetScope getMode() {
		ResetScope mode = this.mode;
		return mode;
	}
}
