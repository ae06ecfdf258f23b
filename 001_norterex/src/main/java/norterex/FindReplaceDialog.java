/*
 * Dialog that collects find text, an optional replacement, and case and regular-expression options
 * for a text view, then builds SearchBase objects that do the actual searching. Its action buttons
 * call back into createFinder, replaceInSelection and replaceAll. The search they produce is kept
 * in searchCache, which is shared with the actions and FinderCallbacks. The cache is cleared when
 * the find text changes, when a search reports nothing found, and after replaceAll. The
 * replacement row and its two extra actions exist only when the target is a TextEditor in
 * character selection mode. prepareAndShow, createFinder and the replace methods dereference
 * fields that createMainControl fills, so they rely on it having run first.
 */
package norterex;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FindReplaceDialog extends SimpleLayoutDialog implements EditorListener {
	@NotNull private final TextView target;
	private final boolean regexMode;
	@NotNull private final SearchHistoryModel settings;
	/**
	 * Taken from the holder's history limit and passed with every entry added to the search and
	 * replace histories.
	 */
	private final int searchOptions;
	/**
	 * Holds the last search built, or null. replaceInSelection and replaceAll reuse it when
	 * present, while FindAction and ReplaceAction always overwrite it with a fresh one.
	 */
	final ObjectHolder searchCache = new ObjectHolder();
	@NotNull private final Action findAction;
	@NotNull private final Action replaceAction;
	/**
	 * Null unless the target is a TextEditor in character selection mode (see the constructor);
	 * the same holds for replaceAllAction.
	 */
	@Nullable private final Action selectionAction;
	@Nullable private final Action replaceAllAction;

	@Nullable private EditableComboField findField;
	@Nullable private CheckBoxField inSelectionCheck;
	@Nullable private EditableComboField replaceField;
	@Nullable private CheckBoxField matchCaseCheck;
	@Nullable private CheckBoxField regexCheck;

	@Override
	protected void populate(@NotNull ButtonPanel panel) {
		Button findButton = panel.addButton(findAction, ButtonKind.AFFIRMATION);
		uiTracker.track(findButton);

		Button replaceButton = panel.addButton(replaceAction, ButtonKind.AFFIRMATION);
		uiTracker.track(replaceButton);

		if (selectionAction != null) {
			uiTracker.track(panel.addButton(selectionAction, ButtonKind.AFFIRMATION));
		}

		if (replaceAllAction != null) {
			uiTracker.track(panel.addButton(replaceAllAction, ButtonKind.AFFIRMATION));
		}

		panel.addButton(new CloseAction2(this, UiStrings.closeLabel(), -1), ButtonKind.CANCEL);
		// The default key therefore runs ReplaceAction, which builds a fresh search and selects
		// the previous match.
		setDefaultButton(replaceButton);
	}

	/**
	 * Re-evaluates the enabled states after each edit of the find text or toggle of the selection
	 * box. A changed find text also drops the cached search, so the next replace builds one from
	 * the new text.
	 */
	@Override
	public void editorChanged(@NotNull Editor editor) {
		if (editor == findField) {
			prepareAndShow();
			searchCache.swapValue(null);
		}
		else if (editor == inSelectionCheck) {
			prepareAndShow();
		}
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		findField = createField(EditorStrings.textToFind(), panel);
		findField.finish();

		// The checkbox and replacement field are built only in character mode; the checkbox starts
		// in the state given by regexMode.
		if (selectionAction != null) {
			inSelectionCheck = new CheckBoxField(LabelFactory.withColon(EditorStrings.replaceWith()), panel);
			inSelectionCheck.setChecked(regexMode);

			replaceField = createField(null, panel);
		}

		matchCaseCheck = new CheckBoxField(EditorStrings.caseSensitive(), panel);
		regexCheck = new CheckBoxField(EditorStrings.regularExpressionSearch(), panel);

		// Case and regex options start from the values last saved by createFinder.
		boolean regex = settings.isRegularExpression();
		matchCaseCheck.setChecked(settings.isCaseSensitive());
		regexCheck.setChecked(regex);

		String selected = target.getSelectedText();
		String findText = null;
		String replaceText = null;

		// A non-empty, single-line selection seeds the find field and empties the replacement;
		// otherwise null is passed to setHistory for both.
		if (selected != null && selected.length() > 0 && !selected.contains("\n")) {
			findText = selected;
			replaceText = "";
		}

		findField.setHistory(settings.getPreviousSearches(), findText);
		if (replaceField != null) {
			replaceField.setHistory(settings.getPreviousReplaces(), replaceText);
		}

		// Sets the initial enabled states from the prefilled text before any listener starts
		// reacting to edits.
		prepareAndShow();
		findField.addListener3(this);

		if (inSelectionCheck != null) {
			inSelectionCheck.bind(this);
		}

		findField.attachTo(uiTracker);
		if (inSelectionCheck != null) {
			inSelectionCheck.attachTo(uiTracker);
		}

		matchCaseCheck.attachTo(uiTracker);
		regexCheck.attachTo(uiTracker);

		// Layout puts the find field first, then the checkbox beside the replacement control, then
		// match case and regex on separate rows.
		ControlRow row = ControlRow.create(panel);
		row.add(findField);

		if (inSelectionCheck != null && replaceField != null) {
			row.newRow();
			row.add(inSelectionCheck, replaceField.getControl());
		}

		row.finishRow();
		row.add(matchCaseCheck);
		row.newRow();
		row.add(regexCheck);
		return panel;
	}

	/**
	 * Returns the cached search, or null if none was built or it was cleared; FindSession reads it
	 * when the dialog's result handler runs.
	 */
	@Nullable
	public SearchBase getLogger() {
		return (SearchBase) this.searchCache.getValue();
	}

	/**
	 * Shared setup for both combo fields: custom text set to null and up to 30 visible history
	 * items.
	 */
	private EditableComboField createField(@Nullable String label, @NotNull Composite parent) {
		EditableComboField field = new EditableComboField(label, parent);
		field.setCustomText((String) null);
		field.setVisibleItemCount(30);
		return field;
	}

	/**
	 * Find and replace are enabled only while hasChildShells accepts the find text. In character
	 * mode, the replacement field and the two selection actions additionally require the checkbox
	 * to be ticked.
	 */
	private void prepareAndShow() {
		boolean valid = hasChildShells();
		findAction.setEnabled(valid);
		replaceAction.setEnabled(valid);

		if (selectionAction != null && replaceAllAction != null && inSelectionCheck != null && replaceField != null) {
			boolean inSelection = inSelectionCheck.isChecked();
			replaceField.setEnabled2(inSelection);
			selectionAction.setEnabled(valid && inSelection);
			replaceAllAction.setEnabled(valid && inSelection);
		}
	}

	@Override
	protected boolean canAddUniqueItem(ComponentKind kind) {
		return kind == ComponentKind.windowTitle;
	}

	/**
	 * Returns false for null find text, or, when regex is ticked, for text that fails to compile
	 * with the current case option. Literal text is accepted as long as it is not null.
	 */
	private boolean hasChildShells() {
		String text = findField.getText();
		if (text == null) {
			return false;
		}

		if (regexCheck.isChecked()) {
			boolean matchCase = matchCaseCheck.isChecked();

			try {
				compilePattern(text, matchCase);
			}
			catch (PatternSyntaxException e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Records the entered texts and both options in the history settings before building the
	 * search. They are therefore saved even when the regex then fails to compile and null is
	 * returned.
	 */
	@Nullable
	final SearchBase createFinder() {
		// The buttons calling this are enabled only while hasChildShells sees non-null text.
		String text = Assertions.requireNotNull(findField.getText());
		boolean matchCase = matchCaseCheck.isChecked();
		boolean regex = regexCheck.isChecked();

		if (replaceField != null) {
			String replacement = replaceField.getEnteredText();
			settings.addPreviousReplace(replacement, searchOptions);
		}

		settings.addPreviousSearch(text, searchOptions);
		settings.setCaseSensitive(matchCase);
		settings.setRegularExpression(regex);

		// The host is a FinderCallbacks tied to this dialog, which handles the not-found and
		// wrap-around prompts.
		SearchHost host = createNotifier();
		if (!regex) {
			return new LiteralSearch(text, matchCase, host);
		}

		Pattern pattern;
		try {
			pattern = compilePattern(text, matchCase);
		}
		catch (PatternSyntaxException e) {
			// The failure is returned as null rather than thrown; callers store the null in
			// searchCache and skip searching.
			return null;
		}

		return new RegexSearch(pattern, host);
	}

	@NotNull
	private SearchHost createNotifier() {
		return new FinderCallbacks(this);
	}

	/**
	 * Replaces the selection when the search matches it exactly, then moves to the previous match
	 * whether or not a replacement happened. Without a replacement field or a TextEditor target it
	 * does nothing.
	 */
	final void replaceInSelection() {
		if (this.replaceField == null || !(this.target instanceof TextEditor)) {
			return;
		}

		TextEditor editor = (TextEditor) this.target;
		// Reuses the cached search; otherwise it builds and caches a new one, returning early if
		// the pattern is invalid.
		SearchBase search = (SearchBase) this.searchCache.getValue();
		if (search == null) {
			search = this.createFinder();
			if (search == null) {
				return;
			}

			this.searchCache.swapValue(search);
		}

		if (search.matchesExactly(this.target.getSelectedText())) {
			// The new selection end shifts by the change in character count. For example, a
			// 3-character selection at 10 replaced by 5 characters adds 2, giving a selection of
			// 10 to 15.
			Point selection = this.target.getSelection();
			int min = Math.min(selection.x, selection.y);
			int length = Math.abs(selection.x - selection.y);
			int oldCount = this.target.getCharCount();
			String replacement = this.replaceField.getEnteredText();
			this.settings.addPreviousReplace(replacement, this.searchOptions);
			editor.insertText(search.expand(replacement));
			int newCount = this.target.getCharCount();
			this.target.setSelection(min, min + length + newCount - oldCount);
		}

		search.selectPrevious(this.target);
	}

	final void replaceAll() {
		if (this.replaceField == null || !(this.target instanceof TextEditor)) {
			return;
		}

		TextEditor editor = (TextEditor) this.target;
		// The replacement text is read once; search.expand is applied to it separately for each
		// match.
		String replacement = this.replaceField.getEnteredText();
		SearchBase search = (SearchBase) this.searchCache.getValue();
		// A null result is also cached, which clears any earlier search before returning.
		if (search == null) {
			search = this.createFinder();
			this.searchCache.swapValue(search);
			if (search == null) {
				return;
			}
		}

		// The editor is editable only while the loop runs; the finally block sets it back to
		// non-editable even if a replacement throws.
		editor.setEditable(true);

		try {
			int length = editor.getCharCount();
			Point selection = editor.getSelection();
			int startOffset;
			int endFromEnd;
			// a selection spanning several lines limits the replacement to that range
			if (editor.getLineAtOffset(selection.x) == editor.getLineAtOffset(selection.y)) {
				startOffset = 0;
				endFromEnd = 0;
			}
			else {
				startOffset = selection.x;
				// Counted from the document end because replacements before it change the length;
				// limit is recomputed as length minus this on each pass.
				endFromEnd = length - selection.y;
			}

			Point last = null;

			while (true) {
				Point found = search.findForward(editor, startOffset);
				if (found == null) {
					if (last != null) {
						editor.setSelection(last.x, last.y);
					}
					break;
				}

				int x = found.x;
				int y = found.y;
				// The match end, taken as found.x plus found.y, must not pass limit. If it does,
				// the selection is set from the original selection start to limit and the loop
				// stops.
				int end = found.x + y;
				int limit = length - endFromEnd;
				if (end > limit) {
					editor.setSelection(selection.x, limit);
					break;
				}

				// Keeps the match end's distance from the document end, so the next search resumes
				// after the inserted text. For example, length 100 and end 40 give fromEnd 60; a
				// replacement adding 3 characters makes length 103 and startOffset 43.
				int fromEnd = length - end;
				editor.replaceRange(x, y, search.expand(replacement));
				length = editor.getCharCount();
				startOffset = length - fromEnd;
				// found is reused as the record of the last replacement, with y overwritten by the
				// resume offset; it is selected once no further match is found.
				found.y = startOffset;
				last = found;
			}
		}
		finally {
			editor.setEditable(false);
		}

		// The cache is cleared after every run, so the next action builds a new search.
		this.searchCache.swapValue(null);
	}

	/**
	 * Compiles case-insensitively when matchCase is false; callers catch PatternSyntaxException
	 * themselves.
	 */
	@NotNull
	private static Pattern compilePattern(String text, boolean matchCase) {
		return Pattern.compile(text, matchCase ? 0 : Pattern.CASE_INSENSITIVE);
	}

	public FindReplaceDialog(boolean regexMode, @NotNull TextView target, @NotNull SearchSettingsHolder settingsHolder, @NotNull ShellScope scope) {
		super(2160, "scTextReplace", scope);
		this.regexMode = regexMode;
		this.target = target;
		this.settings = settingsHolder.getSearchHistory();
		this.searchOptions = settingsHolder.getHistoryLimit();
		// charMode decides whether the in-selection and replace-all actions exist and which title
		// is shown.
		boolean charMode = target instanceof TextEditor editor && editor.getSelectionMode() == TextSelectionMode.CHARACTERS;
		this.findAction = new FindAction(this, EditorStrings.findLabel(), target);
		this.replaceAction = new ReplaceAction(this, EditorStrings.replace(), target);
		this.selectionAction = charMode ? new SelectionAction(this, EditorStrings.replaceInSelection()) : null;
		this.replaceAllAction = charMode ? new ReplaceAllAction(this, "Replace All") : null;
		this.setTitle(charMode ? EditorStrings.findAndReplace() : "Find");
		this.setPositionControl(target.getControl());
	}
}
