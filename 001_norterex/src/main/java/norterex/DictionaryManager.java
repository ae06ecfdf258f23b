/*
 * Owns the list of spell-check dictionaries, the chosen active one and the mode flags, and
 * persists all of them in a PrefsNode. It also builds and caches the SpellChecker. The constructor
 * loads the entries and picks the active one, first by matching settings node, then by stored
 * index. It falls back to a bundled en_US dictionary when none exist and the user never removed
 * them all. A null active dictionary means one of two modes: check against all dictionaries, or
 * use only the best one. Every setter writes its change straight back to settings.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DictionaryManager {

	private static final Logger2 log = Log.getLogger("spellchecker");

	/**
	 * The position of each entry in this list is the index stored under "activeDictionary", so the
	 * order must match what was written.
	 */
	private final List dictionaries;

	private final PrefsNode settings;

	@Nullable
	private SpellDictionaryEntry activeDictionary;

	@Nullable
	private Path userWordsFile;

	/**
	 * Matters only while activeDictionary is null; it then picks between the fewest-errors mode
	 * and the all-dictionaries mode.
	 */
	private boolean useOnlyBestOfficial;

	/**
	 * Becomes true once a non-empty list is replaced by an empty one. It is persisted and stops
	 * the constructor from re-adding the bundled dictionary.
	 */
	private boolean deleted;

	/**
	 * Built lazily by getChecker. setDictionaries drops it because a SpellChecker sorts its own
	 * copy of the list when created.
	 */
	@Nullable
	private transient SpellChecker cachedChecker;

	public DictionaryManager(@NotNull PrefsNode settings, AppPaths appPaths, @Nullable PrefsNode activeDictionarySettings) {
		dictionaries = new ArrayList();
		this.settings = settings;
		// The entry read from the very node passed as activeDictionarySettings becomes active;
		// nodes are compared by identity.
		dictionaries.addAll(settings.getOrAddGroup("dictionaries").readAll(new PartReader() {

			@Override
			public SpellDictionaryEntry fromPart(PrefsNode node) {
				final SpellDictionaryEntry result = SpellDictionaryEntry.fromSettings(node);
				if (result != null) {
					if (node == activeDictionarySettings) {
						activeDictionary = result;
					}
				}
				return result;
			}

		}));
		useOnlyBestOfficial = settings.getBoolean("useOnlyBestOfficial", false);
		deleted = settings.getBoolean("deleted", false);
		// The stored index is consulted only when no node matched. A missing index reads as -1 and
		// leaves no active dictionary.
		if ((activeDictionary == null) && (dictionaries.size() > 0)) {
			final int activeDictionaryIndex = settings.getInt("activeDictionary", -1);
			if (RangeUtils.isInRange(0L, activeDictionaryIndex, dictionaries.size() - 1)) {
				activeDictionary = (SpellDictionaryEntry) dictionaries.get(activeDictionaryIndex);
			}
		}
		// fall back to the bundled English dictionary unless the user removed all dictionaries
		if (dictionaries.isEmpty() && !deleted) {
			final Path defaultDict = appPaths.getInstallDir().resolve("dictionaries/en_US.dic");
			if (Files.isRegularFile(defaultDict)) {
				final SpellDictionaryEntry dictionary = new SpellDictionaryEntry();
				dictionary.setPath(defaultDict);
				dictionary.setName("en_US");
				// Going through the setters writes the fallback dictionary and its index back to
				// settings at once.
				setDictionaries(Collections.singleton(dictionary));
				setActiveDictionary(dictionary);
			}
		}
		initUserWordsFile(appPaths);
	}

	public synchronized List getDictionaries() {
		// A read-only view of the live list, so later setDictionaries calls show through it.
		return Collections.unmodifiableList(dictionaries);
	}

	public synchronized void setDictionaries(Collection dictionaries) {
		// Replacing two entries with an empty collection sets deleted; replacing an empty list
		// with an empty one leaves the flag unchanged.
		if ((this.dictionaries.size() > 0) && dictionaries.isEmpty()) {
			deleted = true;
		}
		this.dictionaries.clear();
		this.dictionaries.addAll(dictionaries);
		// Must run before the index is saved, so that an active entry missing from the new list is
		// replaced first.
		ensureActiveDictionary();
		cachedChecker = null;
		settings.getOrAddGroup("dictionaries").writeAll(dictionaries, new PartWriter() {

			@Override
			public void toPart(Object source, PrefsNode node) {
				((SpellDictionaryEntry) source).writeSettings(node);
			}

		});
		// Saved after the list is written, so the index refers to the new order.
		saveActiveDictionary();
		settings.putBoolean("deleted", deleted);
	}

	@Nullable
	public synchronized SpellChecker getChecker() {
		// Returns null while there are no dictionaries.
		if ((cachedChecker == null) && (dictionaries.size() > 0)) {
			cachedChecker = new SpellChecker(this);
		}
		return cachedChecker;
	}

	@Nullable
	public synchronized SpellDictionaryEntry getActiveDictionary() {
		return activeDictionary;
	}

	public synchronized void setActiveDictionary(@NotNull SpellDictionaryEntry activeDictionary) {
		// Precondition: the entry must already be in the list, otherwise saveActiveDictionary
		// would find no index for it.
		Assertions.assertTrue(dictionaries.contains(activeDictionary));
		this.activeDictionary = activeDictionary;
		saveActiveDictionary();
	}

	@Nullable
	public synchronized SpellDictionaryEntry findActiveDictionary() {
		if (activeDictionary != null) {
			return activeDictionary;
		}
		if (dictionaries.size() == 1) {
			return (SpellDictionaryEntry) dictionaries.iterator().next();
		}
		return null;
	}

	public synchronized boolean isOnlyBestOfficialUsed() {
		// Both mode queries return false while a dictionary is explicitly active.
		return (activeDictionary == null) && useOnlyBestOfficial;
	}

	public synchronized boolean isUsingAllDictionaries() {
		return (activeDictionary == null) && !useOnlyBestOfficial;
	}

	@Nullable
	public Path getUserWordsFile() {
		return userWordsFile;
	}

	public synchronized void enableOnlyBestOfficial() {
		setOnlyBestOfficial(true);
	}

	public synchronized void useAllDictionaries() {
		setOnlyBestOfficial(false);
	}

	private void setOnlyBestOfficial(boolean onlyBestOfficial) {
		// Choosing a mode clears the explicit choice, which also removes the stored index.
		activeDictionary = null;
		useOnlyBestOfficial = onlyBestOfficial;
		saveActiveDictionary();
		settings.putBoolean("useOnlyBestOfficial", onlyBestOfficial);
	}

	private void initUserWordsFile(@NotNull AppPaths appPaths) {
		// If the file can neither be created nor already exists as a regular file, userWordsFile
		// stays null.
		final Path file = appPaths.getSettingsPath().resolve("my-words.dic");
		try {
			PathUtils.createNewFile(file);
			// createNewFile throws IOException undeclared; this keeps the catch clause valid
			if (false) throw (IOException) null;
		} catch (IOException e) {
			log.error("Could not create " + PathUtils.getAbsolutePath(file), e);
		}
		if (Files.isRegularFile(file)) {
			userWordsFile = file;
		}
	}

	private void ensureActiveDictionary() {
		if (activeDictionary == null) {
			return;
		}
		if (!dictionaries.contains(activeDictionary)) {
			// An active entry that is no longer listed is replaced by the first entry, or by null
			// if the list is empty.
			activeDictionary = (dictionaries.size() > 0) ? (SpellDictionaryEntry) dictionaries.iterator().next() : null;
			saveActiveDictionary();
		}
	}

	private void saveActiveDictionary() {
		// indexOf(null) gives -1, so having no active dictionary removes the key instead of
		// storing an index.
		final int index = dictionaries.indexOf(activeDictionary);
		if (index >= 0) {
			settings.putInt("activeDictionary", index);
		} else {
			settings.remove("activeDictionary");
		}
	}

}
