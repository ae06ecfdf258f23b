/*
 * Completes the word fragment before the caret from elsewhere in the text: it finds a whole-word
 * occurrence of that fragment, takes the word characters following it, puts them in place of the
 * selection and selects them. Pressing the key again while a completion is selected treats it as
 * the previous result, finds where it came from, records the continuations already seen and offers
 * another one, searching after the selection once the area before it is used up. Words are ASCII
 * letters, underscore and a few extra Latin-1 letters; digits end a word.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OccurrenceSelectAction extends KeyAction
{

	public static void bindOccurrence(@NotNull SpacedStyledText store)
	{
		ControlLayout prefix = CompletionSupport.getPool();
		store.bindKey(prefix.getModifiers() | prefix.getKeyCode(), new OccurrenceSelectAction());
	}

	private OccurrenceSelectAction()
	{
	}

	@Override
	protected boolean requiresEditable()
	{
		return true;
	}

	@Override
	protected void apply(@NotNull StyledText text)
	{
		final Point initialSelection = text.getSelection();
		int selStart = initialSelection.x, selEnd = initialSelection.y;
		if (selStart == selEnd) {
			// initial selection is empty -- use wordEnd as selEnd
			selEnd = wordEnd(selEnd, text);
		}

		// Equal limit and end give null when no word character precedes the selection, so there is
		// nothing to complete.
		String queryFirstWord = wordStart(selStart, selStart, text);
		if (queryFirstWord == null)
			return;

		// Continuations already offered; findForward skips them.
		Set searchedFirstWords = new HashSet();

		int queryRemainderBegin = 0;
		int queryRemainderEnd = selStart;
		if (selStart != selEnd)
		{
			String wordStartInSelection = wordStart(selStart, selEnd, text);
			if (wordStartInSelection == null)
				return;

			// The completion currently selected, e.g. prefix "fo" and selection "od" give "food"
			// minus two characters, "od".
			String queryRemainder = wordStartInSelection.substring(queryFirstWord.length());

			// search for another occurrence above the current occurrence
			int nextOccurrenceBefore = findBackward(queryRemainder, queryFirstWord, 0, queryRemainderEnd, text, searchedFirstWords);

			if (nextOccurrenceBefore < 0) {
				// no more occurrences before this one exist -- look downwards now
				int nextOccurrenceAfter = findBackward(queryRemainder, queryFirstWord, selEnd, text.getCharCount(), text, searchedFirstWords);
				if (nextOccurrenceAfter < 0) {
					// found no more occurrences at all -- restart search from the top
					searchedFirstWords.clear();
				} else {
					// found occurrence below -- adjust backward search ranges
					queryRemainderEnd = nextOccurrenceAfter;
					queryRemainderBegin = selEnd;
				}
			} else {
				queryRemainderEnd = nextOccurrenceBefore;
			}
		}

		// Scans from queryRemainderEnd back to queryRemainderBegin for a continuation not yet
		// offered; failing that, the other side of the text is tried.
		String nextOccurrence = findForward(queryFirstWord, queryRemainderBegin, queryRemainderEnd, text, searchedFirstWords);
		if (nextOccurrence == null) {
			if (queryRemainderBegin == 0) {
				nextOccurrence = findForward(queryFirstWord, queryRemainderEnd, text.getCharCount(), text, searchedFirstWords);
			} else {
				nextOccurrence = findForward(queryFirstWord, 0, selStart, text, Collections.EMPTY_SET);
			}
			if (nextOccurrence == null) {
				return;
			}
		}

		replaceSelection(nextOccurrence, selStart, selEnd, text);
	}

	private int findBackward(String queryRemainder, String queryFirstWord, int lowerSearchBound, int upperSearchBound, StyledText text, Set searchedFirstWords)
	{
		// Walks matches of queryFirstWord backward from upperSearchBound, adding each continuation
		// to searchedFirstWords, and returns the end offset of the first whose continuation equals
		// queryRemainder; the -1 from lastIndexOfWord falls below any non-negative bound and ends
		// the loop.
		int nextBefore = upperSearchBound;
		// search up
		while (true)
		{
			int beforeIndexLeft = lastIndexOfWord(queryFirstWord, nextBefore, text);
			if (beforeIndexLeft < lowerSearchBound)
				break;

			Assertions.check(beforeIndexLeft >= queryFirstWord.length());
			String beforeFirstWord = wordAt(beforeIndexLeft, text);
			searchedFirstWords.add(beforeFirstWord);
			nextBefore = beforeIndexLeft;
			int beforeIndex = beforeIndexLeft;

			if (Objects.equals(beforeFirstWord, queryRemainder))
				return beforeIndex;
		}

		return -1;
	}

	private @Nullable String findForward(String queryFirstWord, int lowerSearchBound, int upperSearchBound, StyledText text, Set searchedFirstWords)
	{
		int nextAfter = upperSearchBound;
		while (true)
		{
			int afterIndex = lastIndexOfWord(queryFirstWord, nextAfter, text);
			if (afterIndex < lowerSearchBound)
				break;

			String afterFirstWord = wordAt(afterIndex, text);
			nextAfter = afterIndex;

			// Empty continuations, where the match is followed by a non-word character, are never
			// offered.
			if (!afterFirstWord.isEmpty() && !searchedFirstWords.contains(afterFirstWord))
				return afterFirstWord;
		}

		return null;
	}

	private void replaceSelection(String matchFirstWord, int selStart, int selEnd, StyledText text)
	{
		text.replaceTextRange(selStart, selEnd - selStart, matchFirstWord);
		text.setSelection(selStart, selStart + matchFirstWord.length());
	}

	private String textBetween(StyledText text, int offset, int length)
	{
		// getText takes an inclusive end, so zero length needs the explicit empty string.
		return length == 0 ? "" : text.getText(offset, offset + length - 1);
	}

	private @Nullable String wordStart(int limit, int end, StyledText text)
	{
		if (end < 1)
			return null;

		int begin = end;
		BackwardCharIterator it = new BackwardCharIterator(text, begin);
		while (it.hasPrevious() && isWordChar(it.previous()))
			--begin;

		if (begin >= limit) {
			return null;
		}

		return textBetween(text, begin, end - begin);
	}

	private String wordAt(int begin, StyledText text)
	{
		int end = wordEnd(begin, text);
		return textBetween(text, begin, end - begin);
	}

	private int wordEnd(int begin, StyledText text)
	{
		int end = begin;
		ForwardCharIterator it = ForwardCharIterator.create(text, begin);
		while (it.hasNext() && isWordChar(it.next()))
			++end;

		return end;
	}

	private boolean isWordChar(char c)
	{
		c = Character.toUpperCase(c);
		return (c >= 'A' && c <= 'Z') || c == '_' || c == '\u00c4' || c == '\u00d6' || c == '\u00dc' || c == '\u00df';
	}

	private int lastIndexOfWord(String queryword, int before, StyledText text)
	{
		Assertions.check(queryword.length() > 0);
		Assertions.check(before >= queryword.length());

		// Scanning starts queryword's length before `before`; each step i reads the character at
		// i-1 and, on the last query character, checks the rest backward, returning the offset
		// just after the match. E.g. in "x food fo" with "fo" and before 9, i=5 fails, i=4 matches
		// "fo" at 2..4 and returns 4, whose wordAt is "od".
		int nextBefore = before - queryword.length();
		char lastChar = queryword.charAt(queryword.length() - 1);
		BackwardCharIterator it = new BackwardCharIterator(text, nextBefore);

		for (int i = nextBefore; i > queryword.length(); --i)
		{
			Assertions.check(it.hasPrevious());
			if (it.previous() != lastChar)
				continue;

			// On failure the iterator has moved further back, so it is reset to read the character
			// at i-2 on the next step.
			if (matchesBefore(it, queryword))
				return i;
			else
				it.setOffset(i - 1);
		}

		return -1;
	}

	private boolean matchesBefore(BackwardCharIterator it, String queryword)
	{
		for (int i = queryword.length() - 1; i-- > 0;)
		{
			Assertions.check(it.hasPrevious());

			if (it.previous() != queryword.charAt(i))
				return false;
		}

		if (it.hasPrevious()) {
			// also check for a non-word char in front of the searched word -- word boundary
			return !isWordChar(it.previous());
		} else {
			return true;
		}
	}
}
