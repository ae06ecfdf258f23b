package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The keys Localization builds for one text: the key looked up in the translation mappings, and
 * the key under which unknown or mismatching texts are recorded.
 */
final class TranslationKey {
    /**
     * Looked up in the translation mappings; unknown or mismatching texts are recorded under
     * mapKey instead.
     */
    @NotNull
    final String key;
    @NotNull
    final String mapKey;

    TranslationKey(@NotNull String key, @NotNull String mapKey) {
        this.key = key;
        this.mapKey = mapKey;
    }
}
