/*
 * Word-level diff modes, each with a stored key and a display description that serves as both
 * getName and toString. Preferences store the key, and loading maps a stored key back to its
 * constant, falling back to the given default. createTokenizer builds the word finder for a mode;
 * OFF gives null, and SYNTAX throws instead.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum WordDiffMode implements Named {
    SYNTAX("syntax", "Syntax-dependent (experimental)"),
    CHARACTER("character", "Character-based"),
    ALPHA_NUMERIC("alphanumeric", "Alphanumeric words"),
    JAVA("java", "Java identifiers"),
    CPP("cpp", "C identifiers"),
    OFF("off", "Off");

    private final String key;
    private final String description;

    public static void savePreference(final String key, final WordDiffMode wordDiffMode, final PrefsNode prefsNode) {
        prefsNode.putString(key, wordDiffMode.key);
    }

    @Nullable
    public static WordDiffMode loadPreference(final String key, final WordDiffMode wordDiffMode, final PrefsNode prefsNode) {
        // The default's key is the fallback. With no stored entry the default comes back, and a
        // null default then yields null.
        final String key2 = prefsNode.getString(key, (wordDiffMode != null) ? wordDiffMode.key : null);
        if (key2 == null) {
            return wordDiffMode;
        }
        for (final WordDiffMode wordDiffMode2 : values()) {
            // Keys are matched exactly, with equals, against each constant's key.
            if (wordDiffMode2.key.equals(key2)) {
                return wordDiffMode2;
            }
        }
        // A stored key that no constant has also yields the default.
        return wordDiffMode;
    }

    WordDiffMode(final String key, final String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getName() {
        return this.description;
    }

    @Override
    public String toString() {
        return this.description;
    }

    public boolean isSyntaxDependent() {
        return this == WordDiffMode.SYNTAX;
    }

    @Nullable
    public WordFinder createTokenizer() {
        final WordFinder wordFinder;
        switch (this) {
            case SYNTAX: {
                // Callers should check isSyntaxDependent first, because SYNTAX throws
                // IllegalStateException here.
                throw new IllegalStateException();
            }
            case CHARACTER: {
                wordFinder = new CharacterWordFinder();
                break;
            }
            case ALPHA_NUMERIC: {
                wordFinder = new AlphaNumericMatcher();
                break;
            }
            case JAVA: {
                // The Java and C modes differ only in the character set passed: "$_" versus "_".
                wordFinder = new CharSetWordMatcher("$_");
                break;
            }
            case CPP: {
                wordFinder = new CharSetWordMatcher("_");
                break;
            }
            case OFF: {
                wordFinder = null;
                break;
            }
            default: {
                // Reached only if a constant has no case above; it then throws MatchException.
                throw new MatchException(null, null);
            }
        }
        return wordFinder;
    }
}
