package norterex;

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
		// Keeps the item list in step with the state's history whenever the state changes, not
		// only on update.
		state.addChangeListener(() -> refreshOwner());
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
		// Deferred until the search field is ready. The state is cleared before it is reloaded.
		runLater(() -> {
            state.clear();
            state.reload();
        });
	}

	protected abstract void applyState(@Nullable String pattern, boolean regexp, boolean execute, @NotNull ControlState state);

	/** copies the history of the state into the item list. */
	private void refreshOwner() {
		setItems(state.getHistory());
	}
}
