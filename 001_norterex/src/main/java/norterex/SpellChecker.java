/*
 * Checks text against the manager's dictionaries and returns misspellings with their offsets.
 * Words are runs of letters, digits and apostrophes, and all-digit words are dropped. Each word is
 * tested in a mode chosen from the manager: the active dictionary, all dictionaries (a word is
 * wrong only if none accepts it), or the dictionary that yields the fewest errors. In every mode
 * the user words dictionary can still accept a word. While dictionaryProvider is null, checks and
 * suggestions return empty lists and startLoading starts a loader.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dts.spell.dictionary.OpenOfficeSpellDictionary;
import org.jetbrains.annotations.NotNull;

public final class SpellChecker implements SpellCheckApi {

	static final Logger2 log = Log.getLogger("sc.spellcheck");

	/**
	 * Sorted with Named.COMPARATOR once, at construction; later list changes reach checking only
	 * through a new SpellChecker.
	 */
	final List sortedDictionaries;
	final DictionaryManager manager;
	/**
	 * Assigned outside this class. The public methods test it for null; the private check methods
	 * rely on checkText having done so.
	 */
	SpellCheckDictionaries dictionaryProvider;

	public SpellChecker(@NotNull DictionaryManager manager) {
		this.manager = manager;
		this.sortedDictionaries = CollectionUtils.sortedCopy(this.manager.getDictionaries(), Named.COMPARATOR);
	}

	@Override
	public SpellChecker asChecker() {
		return this;
	}

	@Override
	public List checkText(String text) {
		if (dictionaryProvider == null) {
			return Collections.emptyList();
		}
		// A chosen or sole dictionary wins. After that the manager's flag picks between fewest
		// errors and all dictionaries.
		final SpellDictionaryEntry activeDictionary = manager.findActiveDictionary();
		if (activeDictionary != null) {
			return checkWithDictionary(text, activeDictionary);
		} else if (manager.isOnlyBestOfficialUsed()) {
			return checkWithFewestErrors(text);
		} else {
			Assertions.assertTrue(manager.isUsingAllDictionaries());
			return checkWithAnyDictionary(text);
		}
	}

	public List getSortedDictionaries() {
		return Collections.unmodifiableList(sortedDictionaries);
	}

	public DictionaryManager getManager() {
		return manager;
	}

	public List suggest(String wrongWord) {
		if (dictionaryProvider == null) {
			return Collections.emptyList();
		}
		// Suggestions come only from the active or sole dictionary, so with several dictionaries
		// in either mode the list is empty.
		final SpellDictionaryEntry activeDictionary = manager.findActiveDictionary();
		if (activeDictionary == null) {
			return Collections.emptyList();
		}
		final OpenOfficeSpellDictionary dictionary = dictionaryProvider.getDictionary(activeDictionary);
		if (dictionary == null) {
			return Collections.emptyList();
		}
		// Copied into a new list so the user dictionary's suggestions can be appended; duplicates
		// are kept.
		final List result = new ArrayList(dictionary.getSuggestions(wrongWord));
		final OpenOfficeSpellDictionary userDictionary = dictionaryProvider.getUserDictionary();
		if (userDictionary != null) {
			result.addAll(userDictionary.getSuggestions(wrongWord));
		}
		return result;
	}

	public boolean hasMyWordsDictionary() {
		return (dictionaryProvider != null) && (manager.findActiveDictionary() != null) && (dictionaryProvider.getUserDictionary() != null);
	}

	public void addWord(String word) {
		// Words are added only when an active or sole dictionary exists, the same condition
		// hasMyWordsDictionary reports.
		if ((dictionaryProvider == null) || (manager.findActiveDictionary() == null)) {
			return;
		}
		final OpenOfficeSpellDictionary userDictionary = dictionaryProvider.getUserDictionary();
		if (userDictionary == null) {
			return;
		}
		userDictionary.addWord(word);
	}

	public synchronized void startLoading(ShellScope context, Runnable loadListener) {
		if (dictionaryProvider == null) {
			// A loader is started only while no provider is set; the listener is handed to it.
			new SpellCheckLoader(this, "MySpellCheck", context, loadListener).start();
		}
	}

	private List checkWithDictionary(String text, SpellDictionaryEntry activeDictionary) {
		final List errors = new ArrayList();
		final OpenOfficeSpellDictionary dictionary = dictionaryProvider.getDictionary(activeDictionary);
		if (dictionary == null) {
			return errors;
		}
		final OpenOfficeSpellDictionary userDictionary = dictionaryProvider.getUserDictionary();
		final List words = splitCompoundWords(text);
		for (int i = 0, size = words.size(); i < size; i++) {
			final Misspelling word = (Misspelling) words.get(i);
			// A word is wrong only when the dictionary and the user dictionary both reject it.
			if (!dictionary.isCorrect(word.getWord()) && ((userDictionary == null) || !userDictionary.isCorrect(word.getWord()))) {
				errors.add(new Misspelling(word.getWord(), word.getOffset()));
			}
		}
		return errors;
	}

	private List checkWithAnyDictionary(String text) {
		final List errors = new ArrayList();
		final List words = splitCompoundWords(text);
		l1: for (int i = 0, size0 = words.size(); i < size0; i++) {
			final Misspelling word = (Misspelling) words.get(i);
			// a word is skipped as soon as one dictionary accepts it or is not loaded
			for (SpellDictionaryEntry sd : (List<SpellDictionaryEntry>) sortedDictionaries) {
				final OpenOfficeSpellDictionary dictionary = dictionaryProvider.getDictionary(sd);
				if (dictionary == null) {
					continue l1;
				}
				if (dictionary.isCorrect(word.getWord())) {
					continue l1;
				}
			}
			// The user dictionary is consulted only after every loaded dictionary has rejected the
			// word.
			final OpenOfficeSpellDictionary userDictionary = dictionaryProvider.getUserDictionary();
			if ((userDictionary != null) && userDictionary.isCorrect(word.getWord())) {
				continue;
			}
			errors.add(new Misspelling(word.getWord(), word.getOffset()));
		}
		return errors;
	}

	private List checkWithFewestErrors(String text) {
		// Keyed by the dictionary object, so on a tie the winner depends on HashMap iteration
		// order.
		final Map dictionary2Errors = new HashMap();
		final OpenOfficeSpellDictionary userDictionary = dictionaryProvider.getUserDictionary();
		for (SpellDictionaryEntry sd : (List<SpellDictionaryEntry>) this.sortedDictionaries) {
			final OpenOfficeSpellDictionary dictionary = dictionaryProvider.getDictionary(sd);
			if (dictionary == null) {
				continue;
			}
			final List errors = new ArrayList();
			dictionary2Errors.put(dictionary, errors);
			final List words = splitCompoundWords(text);
			for (int i = 0, size = words.size(); i < size; i++) {
				final Misspelling word = (Misspelling) words.get(i);
				if (!dictionary.isCorrect(word.getWord()) && ((userDictionary == null) || !userDictionary.isCorrect(word.getWord()))) {
					errors.add(new Misspelling(word.getWord(), word.getOffset()));
				}
			}
		}
		List result = null;
		for (OpenOfficeSpellDictionary d : (Set<OpenOfficeSpellDictionary>) dictionary2Errors.keySet()) {
			final List errors = (List) dictionary2Errors.get(d);
			// Only a strictly smaller list replaces the current pick; with counts 3, 1 and 1, the
			// first 1 seen is kept.
			if ((result != null) && (result.size() <= errors.size())) {
				continue;
			}
			result = errors;
		}
		// With no loaded dictionary, nothing is reported.
		return (result != null) ? result : Collections.emptyList();
	}

	private static List splitCompoundWords(String text) {
		final List splitErrors = new ArrayList();
		final List origWords = extractWords(text);
		for (int i = 0, size = origWords.size(); i < size; i++) {
			final Misspelling spellingError = (Misspelling) origWords.get(i);
			final String word = spellingError.getWord();
			// Only words made entirely of digits are skipped: "42" is skipped, "4th" is checked.
			if (isNumeric(word)) {
				continue;
			}
			int offset = 0;
			final List partitions = StringUtils.split(word, "-", true);
			for (int j = 0, size0 = partitions.size(); j < size0; j++) {
				final String partition = (String) partitions.get(j);
				// String.contains is true for "-" and for "", so separator and empty parts are
				// skipped, but their lengths still advance the offset.
				if (!"-".contains(partition)) {
					splitErrors.add(new Misspelling(partition, spellingError.getOffset() + offset));
				}
				offset += partition.length();
			}
		}
		return splitErrors;
	}

	private static boolean isNumeric(String word) {
		for (int i = 0; i < word.length(); i++) {
			if (!Character.isDigit(word.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static List extractWords(String text) {
		final List words = new ArrayList();
		int start = -1;
		// Runs one step past the end with a virtual space, so a word at the very end is still
		// flushed.
		for (int i = 0; i <= text.length(); i++) {
			final char c = (i == text.length()) ? ' ' : text.charAt(i);
			final boolean isSeparator = isWordSeparator(c);
			if (isSeparator) {
				if ((start >= 0) && (start < i)) {
					final String word = text.substring(start, i);
					final String trimmedWord = StringUtils.trimChars(word, "'", "'");
					if (trimmedWord.length() > 0) {
						// The trimmed text's position inside the raw word is added to start, so
						// the offset points at the trimmed text.
						final int startPos = word.indexOf(trimmedWord);
						Assertions.assertTrue(startPos >= 0);
						words.add(new Misspelling(trimmedWord, start + startPos));
					}
				}
				start = -1;
			} else {
				if (start == -1) {
					start = i;
				}
			}
		}
		return words;
	}

	private static boolean isWordSeparator(char c) {
		// Everything except letters, digits and apostrophes separates words; "Hi, you2" yields
		// "Hi" at 0 and "you2" at 4, and "don't" stays one word.
		return !Character.isLetter(c) && !Character.isDigit(c) && (c != '\'');
	}

}
