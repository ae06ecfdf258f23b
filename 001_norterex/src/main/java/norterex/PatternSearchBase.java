package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for text searches that support a history and regular expressions as patterns.
 */
public abstract class PatternSearchBase implements DisposalCondition {

	protected PatternSearchBase(@NotNull SearchField host, @Nullable PopupMenuExtender popupExtender) {
		this.host = host;
		this.popupExtender = popupExtender;
		// Activation is throttled to 200 ms. The search itself serves as the disposal check, so
		// pending runs stop after disposal.
		this.refreshTimer = new PatternRefreshTask(this, 200, true, this);
		host.setActivateAction((Runnable) () -> {
            notifyListeners();
            refreshTimer.requestRun();
        });
		this.rememberAction = new RememberPatternAction(this, host);
		this.forgetAction = new ForgetPatternAction(this, host);
		host.setFocusHandler((MenuFiller) menu -> extendMenu(menu));
	}

	/**
	 * Uses this search to configure the given panel.
	 * This method must be invoked only once.
	 * @param panel
	 */
	public final void attachTo(PanelBuilder panel) {
		createRegexAction();
		// Throws if createRegexAction was already called, which is why this may run only once.
		panel.buildDeferred((PanelContent) content -> content.add(regexAction));
	}

	/**
	 * Creates the "regular expression" toggle action.
	 * @return the action (never <code>null</code>)
	 */
	public final Action createRegexAction() {
		Assertions.assertTrue(regexAction == null);
		regexAction = new RegexToggleAction(this);
		return regexAction;
	}

	/**
	 * Updates the search from the current state without executing it.
	 */
	public final void refreshWithoutNotify() {
		update(false);
	}

	/**
	 * Applies the current search parameters.
	 * @param execute whether the search shall be executed
	 */
	public abstract void update(boolean execute);

	/**
	 * Returns the current search pattern.
	 * @return the search pattern (may be <code>null</code>)
	 */
	@Nullable
	public final String getPattern() {
		return host.getValue();
	}

	/**
	 * Changes the pattern and optionally the regular expression mode. Does nothing if neither has changed.
	 * @param pattern the new pattern
	 * @param regexp the new regular expression mode, or <code>null</code> to keep it.
	 * @param refresh whether to run the search immediately.
	 */
	public final void setPattern(@Nullable String pattern, @Nullable Boolean regexp, boolean refresh) {
		if (Objects.equals(pattern, host.getValue())) {
			// With no history, the current regex mode reads as false, so regexp=FALSE on an
			// unchanged pattern is a no-op.
			if (regexp == null || (history != null && history.isEnabled()) == regexp.booleanValue()) {
				return; // nothing to change
			}
		}
		host.setText(pattern);
		// Without a history the regex flag is not stored here; RegexToggleAction keeps its own
		// flag.
		if (history != null && regexp != null) {
			history.setEnabled(regexp.booleanValue());
		}
		fireHistoryChanged();
		if (refresh) {
			refreshTimer.forceRun();
		}
	}

	/**
	 * Returns the value of the regular expression checkbox. If there is a history, the value in the history
	 * is taken since this is the one used for the search itself.
	 * @return the checked state (<code>false</code> as default)
	 */
	public final boolean isRegex() {
		if (history != null) {
			return history.isEnabled();
		}
		return regexAction != null && regexAction.isSelected();
	}

	/**
	 * Returns the history to use in this search.
	 * @return the history or <code>null</code> if this search does not support session-specific history
	 */
	@Nullable
	public final PatternHistory getHistory() {
		return history;
	}

	/**
	 * Sets the history to use in this search.
	 * @param history the new history of <code>null</code> to use a search without history
	 */
	public final void setHistory(@Nullable PatternHistory history) {
		this.history = history;
		// Switching history also clears the pattern, so text from the old history does not carry
		// over.
		this.host.setText((String) null);
		notifyListeners();
	}

	/**
	 * Clears the search pattern and runs the search.
	 */
	public final void clearPattern() {
		if (host.getValue() != null) {
			host.setText((String) null);
		}
		// Runs even when the pattern was already empty, which refreshes results immediately.
		refreshTimer.forceRun();
	}

	/**
	 * Moves the focus to the search field.
	 */
	public void commit() {
		host.focus();
	}

	/**
	 * Adds the given listener to this search.
	 * Listeners are notified with the history when the pattern or the history changes.
	 * @param l
	 */
	final void addListener(ChangeListener2 l) {
		listeners.add(l);
	}

	/**
	 * Causes the listeners to be notified about the new history.
	 */
	final void fireHistoryChanged() {
		notifyListeners();
	}

	/**
	 * Returns the items of the search field's list.
	 * @return the items
	 */
	public final List getItems() {
		return itemList.getItems();
	}

	/**
	 * Returns an action that commits the current search pattern.
	 * @return the action (never <code>null</code>)
	 */
	public final Action createApplyAction() {
		applyAction = new ApplyPatternAction(this);
		applyAction.refreshState();
		return applyAction;
	}

	/**
	 * Restores the last searched pattern and regular expression mode of the history.
	 * Does nothing without a history.
	 */
	public void restoreLastPattern() {
		if (history == null) {
			return;
		}
		setPattern(history.getLastPattern(), Boolean.valueOf(history.isEnabled()), true);
	}

	/** replaces the items of the search field's list. */
	protected final void setItems(List items) {
		itemList.setItems(items);
	}

	/** runs the given runnable once the search field is ready. */
	protected final void runLater(Runnable runnable) {
		host.runWhenReady(runnable);
	}

	/** runs the search at once with the current pattern. */
	public final void refresh() {
		refreshTimer.forceRun();
	}

	/** notifies the listeners of this search about the new pattern. */
	final void notifyListeners() {
		// Listeners are only told about changes when a history exists, so actions relying on them
		// stay stale without one.
		if (history == null) {
			return;
		}
	    for (Iterator it = listeners.iterator(); it.hasNext();) {
			ChangeListener2 l = (ChangeListener2) it.next();
			l.notifyChanged(history);
		}
	}

	/** extends the given menu. */
	private void extendMenu(MenuBuilder menu) {
		if (popupExtender != null) {
			popupExtender.extendPopupMenu(menu);
		}
		if (history != null) {
			menu.markSeparatorNeeded();
			// Each history entry becomes a menu action, most recent first as pushed.
			for (Iterator it = history.getItems().iterator(); it.hasNext();) {
				String pattern = (String) it.next();
				menu.add(new RecentPatternAction(this, pattern));
			}
			menu.markSeparatorNeeded();
			menu.add(rememberAction);
			menu.add(forgetAction);
		}
	}

	final SearchField host;
	@Nullable PatternHistory history;
	boolean enabled = true;

	private final List listeners = new ArrayList();
	private final ObservableStringList itemList = new ObservableStringList();
	private final PopupMenuExtender popupExtender;
	private final RememberPatternAction rememberAction;
	private final ForgetPatternAction forgetAction;
	private RegexToggleAction regexAction;
	private final ThrottledJob refreshTimer;
	private Action applyAction;
}
