package org.dts.spell.dictionary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.hunspell.Dictionary;
import org.apache.lucene.analysis.hunspell.Hunspell;
import org.apache.lucene.store.ByteBuffersDirectory;

/**
 * Stand-in for the spell-checking library's OpenOffice dictionary, which no registry serves: the
 * members the program calls, handing the Hunspell affix and word files to Lucene's Hunspell. Words
 * of the personal word file (one a line) count as correct too; added words are appended to it.
 */
public class OpenOfficeSpellDictionary {
	private final Hunspell hunspell;
	private final File personalWords;
	private final Set<String> words = new LinkedHashSet<>();

	/**
	 * @param loadInBackground only loading at once is supported; the dictionary is ready when this returns
	 */
	public OpenOfficeSpellDictionary(InputStream affix, InputStream dictionary, File personalWords, boolean loadInBackground) {
		try {
			this.hunspell = new Hunspell(new Dictionary(new ByteBuffersDirectory(), "dictionary", affix, dictionary));
			this.personalWords = personalWords;
			if (personalWords != null && personalWords.isFile()) {
				for (String word : Files.readAllLines(personalWords.toPath(), StandardCharsets.UTF_8)) {
					if (!word.isBlank()) {
						words.add(word.trim());
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid dictionary", e);
		}
	}

	public boolean isCorrect(String word) {
		synchronized (words) {
			if (words.contains(word)) {
				return true;
			}
		}
		return hunspell.spell(word);
	}

	public List<String> getSuggestions(String word) {
		List<String> suggestions = new ArrayList<>(hunspell.suggest(word));
		synchronized (words) {
			for (String known : words) {
				if (!suggestions.contains(known) && isNear(word, known)) {
					suggestions.add(known);
				}
			}
		}
		return suggestions;
	}

	public void addWord(String word) {
		synchronized (words) {
			if (!words.add(word) || personalWords == null) {
				return;
			}
		}
		try {
			Files.writeString(personalWords.toPath(), word + System.lineSeparator(), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Whether one edit (a letter changed, added, removed or two swapped) turns the one word into the other.
	 */
	private static boolean isNear(String a, String b) {
		if (Math.abs(a.length() - b.length()) > 1) {
			return false;
		}
		int start = 0;
		while (start < a.length() && start < b.length() && a.charAt(start) == b.charAt(start)) {
			start++;
		}
		int endA = a.length();
		int endB = b.length();
		while (endA > start && endB > start && a.charAt(endA - 1) == b.charAt(endB - 1)) {
			endA--;
			endB--;
		}
		int restA = endA - start;
		int restB = endB - start;
		if (restA <= 1 && restB <= 1) {
			return true;
		}
		return restA == 2 && restB == 2 && a.charAt(start) == b.charAt(start + 1) && a.charAt(start + 1) == b.charAt(start);
	}
}
