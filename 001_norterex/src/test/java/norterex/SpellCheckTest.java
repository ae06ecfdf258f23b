package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Spell checking of commit messages: the configured Hunspell dictionaries and the personal word
 * file my-words.dic, loaded as the checker's loader does it, over tiny dictionaries made here.
 */
class SpellCheckTest {

	@TempDir
	Path dir;
	private AppPaths paths;

	@BeforeEach
	void settingsDirectory() throws Exception {
		Files.createDirectories(dir.resolve("settings"));
		paths = AppPaths.createFromPaths(dir.resolve("settings"), dir.resolve("settings"), dir);
	}

	private SpellDictionaryEntry dictionary(String name, String affix, String... words) throws Exception {
		Path dic = dir.resolve(name + ".dic");
		// Hunspell .dic format: the first line is the word count, followed by one word per line. A
		// "/S" after a word applies affix flag S.
		Files.writeString(dic, words.length + "\n" + String.join("\n", words) + "\n");
		if (affix != null) {
			Files.writeString(dir.resolve(name + ".aff"), affix);
		}
		SpellDictionaryEntry entry = new SpellDictionaryEntry();
		entry.setName(name);
		entry.setPath(dic);
		return entry;
	}

	private static SpellChecker loaded(DictionaryManager manager) {
		SpellChecker checker = manager.getChecker();
		// The loader is run on the test thread, so the checker is fully loaded before any check.
		new SpellCheckLoader(checker, "test", null, () -> {}).run();
		return checker;
	}

	private static String check(SpellChecker checker, String text) {
		return checker.checkText(text).toString();
	}

	@Test
	void commitMessageIsCheckedAgainstTheDictionaryAndMyWords() throws Exception {
		Files.writeString(paths.getSettingsPath().resolve("my-words.dic"), "Norterex\n");
		DictionaryManager manager = new DictionaryManager(SettingsSection.create(), paths, null);
		// SFX S adds "s", so "commit/S" also accepts "commits". TRY gives the letters tried for
		// suggestions.
		manager.setDictionaries(List.of(dictionary("en_T", "SET UTF-8\nTRY esianrtolcdug\n\nSFX S Y 1\nSFX S 0 s .\n",
				"commit/S", "fix", "the", "bug", "in", "well", "known", "readme")));
		SpellChecker checker = loaded(manager);

		// capitals, the suffix rule, numbers, hyphen parts, quotes around a word, and my words
		assertEquals("[bugz(8,12), knwn(32,36), Norterx(62,69)]",
				check(checker, "Fix the bugz in 2 commits, well-knwn README 'readme' Norterex Norterx"));
		assertEquals(List.of("bug"), checker.suggest("bugz"));
		assertEquals(List.of("Norterex"), checker.suggest("Norterx"));

		assertTrue(checker.hasMyWordsDictionary());
		checker.addWord("bugz");
		assertEquals("[]", check(checker, "bugz"));
		// addWord appends to my-words.dic. Line separators are normalised because the file is
		// written with the platform's separator.
		assertEquals("Norterex\nbugz\n", Files.readString(manager.getUserWordsFile()).replace(System.lineSeparator(), "\n"));
	}

	@Test
	void severalDictionariesByMode() throws Exception {
		DictionaryManager manager = new DictionaryManager(SettingsSection.create(), paths, null);
		SpellDictionaryEntry english = dictionary("en", "SET UTF-8\n", "the", "house", "is", "small");
		SpellDictionaryEntry german = dictionary("de", "SET UTF-8\n", "das", "Haus", "ist", "klein", "small");
		manager.setDictionaries(List.of(english, german));
		manager.setActiveDictionary(german);
		SpellChecker checker = loaded(manager);
		String text = "das house ist small";

		assertEquals("[house(4,9)]", check(checker, text), "the active dictionary alone");
		manager.useAllDictionaries();
		assertEquals("[]", check(checker, text), "a word any dictionary knows");
		assertEquals("[tree(0,4)]", check(checker, "tree house"));
		manager.enableOnlyBestOfficial();
		// For this text the English dictionary misses 2 words (das, ist) and the German one misses
		// 3 (house, the, is), so English is kept.
		assertEquals("[das(0,3), ist(10,13)]", check(checker, "das house ist small the is"), "the dictionary with the fewest errors");
		assertEquals(List.of(), checker.suggest("hous"), "suggestions need an active dictionary");
	}

	@Test
	void dictionaryChoiceIsStoredAndDefaultsOnlyUntilTheUserRemovesAll() throws Exception {
		Path bundled = paths.getInstallDir().resolve("dictionaries/en_US.dic");
		SettingsSection settings = SettingsSection.create();
		DictionaryManager manager = new DictionaryManager(settings, paths, null);
		// The bundled en_US dictionary is a default only when it is present in the install folder.
		assertEquals(Files.isRegularFile(bundled) ? 1 : 0, manager.getDictionaries().size());

		SpellDictionaryEntry a = dictionary("a", null, "alpha");
		SpellDictionaryEntry b = dictionary("b", null, "beta");
		manager.setDictionaries(List.of(a, b));
		manager.setActiveDictionary(b);
		DictionaryManager reloaded = new DictionaryManager(settings, paths, null);
		assertEquals(2, reloaded.getDictionaries().size());
		assertEquals("b", reloaded.getActiveDictionary().getName());

		// without an .aff file the word list is taken as it is
		assertEquals("[alpha(0,5)]", check(loaded(reloaded), "alpha beta"));

		reloaded.setDictionaries(List.of());
		DictionaryManager afterRemoval = new DictionaryManager(settings, paths, null);
		assertEquals(0, afterRemoval.getDictionaries().size());
		// With no dictionaries at all there is no checker.
		assertNull(afterRemoval.getChecker());
	}

	@Test
	void byteOrderMarksAreSkipped() throws Exception {
		Path dic = dir.resolve("bom.dic");
		// These three bytes are the UTF-8 byte order mark, put before both the .dic and the .aff
		// file.
		byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
		Files.write(dic, concat(bom, "2\nnaïve\ncafé\n".getBytes(StandardCharsets.UTF_8)));
		Files.write(dir.resolve("bom.aff"), concat(bom, "SET UTF-8\n".getBytes(StandardCharsets.UTF_8)));
		SpellDictionaryEntry entry = new SpellDictionaryEntry();
		entry.setName("bom");
		entry.setPath(dic);
		DictionaryManager manager = new DictionaryManager(SettingsSection.create(), paths, null);
		manager.setDictionaries(List.of(entry));

		// "naïve" directly follows the mark in the .dic, and it is accepted. Only the unaccented
		// "cafe" at 6..10 is flagged.
		assertEquals("[cafe(6,10)]", check(loaded(manager), "naïve cafe café"));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
