/*
 * Keeps the misspellings of a StyledText current and underlined. One listener, registered for
 * three event types, asks a 200 ms throttled timer for a recheck. recheck gets a checker from the
 * supplier and starts dictionary loading with a callback that rechecks again. It then drops the
 * word being typed at the caret and hands the remaining errors to the underliner. While the widget
 * is hidden, the check is deferred and a later paint event catches it up. The errors list is
 * shared by the synchronized recheck and findErrorAt.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SpellCheckHighlighter {

	private static final BooleanProperty checkWordAtCaretProp = new CheckWordAtCaretOption();

	/**
	 * Rebuilt by each recheck and read by findErrorAt, for example from the spell menu.
	 */
	private final List errors;
	private final ShellScope context;
	private final SpellCheckSupplier supplier;
	private final StyledText text;
	private final StyleRangeApplier<Misspelling> underliner;
	/**
	 * Set when a recheck was skipped because the text was hidden.
	 */
	private boolean pendingRecheck;

	public static void install(@NotNull SpellCheckSupplier supplier, @NotNull StyledText text, @Nullable Function mySpellMap, @NotNull ShellScope context) {
		// No reference needs keeping: the listener on the text holds the timer, and the timer
		// holds the instance.
		new SpellCheckHighlighter(supplier, text, mySpellMap, context);
	}

	private SpellCheckHighlighter(@NotNull SpellCheckSupplier supplier, @NotNull StyledText text, @Nullable Function mySpellMap, @NotNull ShellScope context) {
		this.errors = new ArrayList();
		this.supplier = supplier;
		this.text = text;
		this.context = context;
		final RecheckTimer recheckTimer = new RecheckTimer(this, 200, true, text);
		final Listener listener = new Listener() {

			@Override
			public void handleEvent(Event e) {
				// a paint event only matters if a check was skipped while the text was hidden
				if ((e.type == 9) && !pendingRecheck) {
					return;
				}
				recheckTimer.requestRun();
			}

		};
		text.addListener(24, listener);
		text.addListener(3011, listener);
		text.addListener(9, listener);
		SpellMenuInstaller.installSpellMenu(supplier, this, mySpellMap, context);
		final Color underlineColor = text.getDisplay().getSystemColor(3);
		this.underliner = new UnderlineRenderer(this, this.text, underlineColor);
	}

	@Nullable
	synchronized Misspelling findErrorAt(int offset) {
		for (int i = 0, size = errors.size(); i < size; i++) {
			final Misspelling error = (Misspelling) errors.get(i);
			if ((error.getOffset() <= offset) && (offset < error.getEnd())) {
				return error;
			}
		}
		return null;
	}

	@NotNull
	StyledText getText() {
		final StyledText result = this.text;
		return result;
	}

	public synchronized void recheck() {
		final int caretOffset = text.getCaretOffset();
		// Read before errors is cleared, because it must see the previous result.
		final boolean hasErrorAtCaret = hasErrorAt(Math.max(0, caretOffset));
		// Cleared before the early returns, so a skipped check leaves findErrorAt with nothing to
		// find.
		this.errors.clear();
		final SpellCheckApi spellCheck = supplier.supplySpellCheck();
		if (spellCheck == null) {
			return;
		}
		if (!text.isVisible()) {
			pendingRecheck = true;
			return;
		}
		pendingRecheck = false;
		// Once dictionaries finish loading, the callback rechecks so errors appear without further
		// typing; a disposed widget is left alone.
		spellCheck.asChecker().startLoading(this.context, new Runnable() {

			@Override
			public void run() {
				if (!text.isDisposed()) {
					recheck();
				}
			}

		});
		// True when the option is off, which is the default.
		final boolean keepWordAtCarret = !checkWordAtCaretProp.getValueSynchronized();
		for (Misspelling sp : (List<Misspelling>) spellCheck.checkText(text.getText())) {
			if (!hasErrorAtCaret) {
				// A word is hidden only if the caret was not already on a reported error and lies
				// in (offset, end]. With "teh" at 0, a caret at 3 hides it while a caret at 0
				// keeps it, so a word still being typed isn't flagged but a flagged one stays
				// flagged.
				if (keepWordAtCarret && ((sp.getOffset() < caretOffset) && (caretOffset <= sp.getEnd()))) {
					continue;
				}
			}
			errors.add(sp);
		}
		updateDisplay();
	}

	private boolean hasErrorAt(int offset) {
		return findErrorAt(offset) != null;
	}

	private void updateDisplay() {
		underliner.apply(this.errors);
	}

}
