package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A search control with state where state changes must be reported to the owner of the state.
 */
public abstract class ManagedSearchControl extends PatternSearchBase {

	private final ControlState state;

	/**
	 * Uses the given state and the given popup menu extender.
	 */
	protected ManagedSearchControl(@NotNull SearchField host, @NotNull ControlState state, @Nullable PopupMenuExtender popupExtender) {
		super(host, popupExtender);
		this.state = state;
		// Keeps the item list in step with the history whenever the pattern or the history
		// changes, not only on update.
		addListener(history -> refreshOwner());
	}

	@Override
    public final void update(boolean execute) {
		applyState(getPattern(), isRegex(), execute, state);
		refreshOwner();
	}

	@Override
    public final boolean isDisposed() {
        return state.isDisposed();
    }

    public void reset() {
		// Deferred until the search field is ready. The pattern is cleared before the items are
		// reloaded.
		runLater(() -> {
            clearPattern();
            refreshOwner();
        });
	}

	protected abstract void applyState(@Nullable String pattern, boolean regexp, boolean execute, @NotNull ControlState state);

	/** copies the history into the item list; without a history the list is emptied. */
	private void refreshOwner() {
		PatternHistory history = getHistory();
		setItems(history != null ? history.getItems() : Collections.emptyList());
	}
}
