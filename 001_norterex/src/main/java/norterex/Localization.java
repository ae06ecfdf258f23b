/*
 * Translates UI texts at runtime into a locale chosen by the "i18n" system property, using PO
 * catalogs: a master template catalog (messages.pot) and a per-locale catalog. initialize must run
 * first; until it sets currentLocale, every translate method returns its input unchanged. The
 * public translate methods find the enclosing Shell and its window data, then lookupTranslation
 * strips spacing, menu accelerators and ellipses, builds a context key, looks the text up and puts
 * the stripped parts back. In debug mode (collectUnknownOnly or a development directory) lookups
 * also reread the locale file when it changes and record unknown and mismatching texts, tagged
 * with recent activities, into files written by a delayed task. All state is static and shared;
 * unknownEntries, mismatchEntries and recentActivities are guarded by synchronizing on the maps
 * themselves.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Localization {
    public static final Locale simplifiedChineseLocale;
    public static final Locale japanLocale;
    public static final Locale russianLocale;
    public static final String i18nProperty;
    private static final boolean dualLanguage;
    private static final String dualLanguageSeparator;
    private static final int dualLanguageEnglishMax;
    private static final int logActivitiesSize;
    private static final boolean collectUnknownOnly;
    private static final boolean markUntranslated;
    private static final boolean markUnmapped;
    private static final boolean markTranslatable;
    private static final String developmentDir;
    private static final String markerUntranslated;
    private static final String markerUnmapped;
    private static final String markerTranslatable;
    private static final boolean debugEnabled;
    /**
     * Filled only in development mode: each master catalog key mapped to its pattern text.
     */
    private static final Map loadedTranslations;
    /**
     * Texts seen at runtime with no entry in the master catalog, keyed by the escaped map key;
     * each value holds the escaped source text, no target, and a snapshot of recentActivities.
     */
    private static final Map unknownEntries;
    /**
     * Texts whose master entry differs from the runtime text; each value holds the escaped runtime
     * text, the escaped master text and a snapshot of recentActivities.
     */
    private static final Map mismatchEntries;
    /**
     * Per menuId, the first source text seen for each ComponentKind, used by buildKey to detect a
     * second, different text where only one is expected.
     */
    private static final Map uniqueItemsByContext;
    /**
     * Bounded history of URIs from logActivity, copied into each recorded entry so a text can be
     * traced to what the user was doing.
     */
    private static final List recentActivities;
    private static Locale defaultLocale;
    private static Locale currentLocale;
    private static Locale requestedLocale;
    /**
     * In development mode, the path of the locale's .po file inside the development directory;
     * reloadMappingsIfChanged watches it.
     */
    @Nullable private static Path mappingDirectory;
    /**
     * Size and modification time seen at the last reload; both start at 0, so the first debug
     * lookup rereads the file.
     */
    private static long mappingFileSize;
    private static long mappingFileTime;
    @Nullable private static Path unknownFile;
    @Nullable private static Path mismatchFile;
    private static int buildNumber;
    /**
     * Catalog for the current locale; lookups fall back to the source text when it has no entry.
     */
    private static MessageCatalog mappings;
    /**
     * Template catalog of the source texts, used in debug mode to tell known texts from unknown
     * ones.
     */
    private static MessageCatalog masterMappings;
    private static DelayedTask mappingSaveTask;
    private static Class resourceClass;

    @Nullable
    public static String toSettingValue(@Nullable Locale locale) {
        // With a default locale of ja-JP: English or null gives "false" (translation off), ja-JP
        // gives null (the default), and de gives "de". With a Latin default locale, English or
        // null gives null.
        if (isNonLatinLocale(defaultLocale)) {
            return locale == null || Locale.ENGLISH.equals(locale) ? "false" : defaultLocale.equals(locale) ? null : locale.toLanguageTag();
        } else {
            return locale == null || Locale.ENGLISH.equals(locale) ? null : locale.toLanguageTag();
        }
    }

    @Nullable
    public static Locale parseLocale(@Nullable String initialValue) {
        // null or "true" gives the system default when it is Chinese, Japanese or Russian,
        // otherwise null. "false" gives null, and any other value is a language tag whose
        // underscores become hyphens, so "zh_CN" yields zh-CN.
        if (initialValue != null && !"true".equals(initialValue)) {
            return "false".equals(initialValue) ? null : Locale.forLanguageTag(initialValue.replace("_", "-"));
        } else {
            return isNonLatinLocale(defaultLocale) ? defaultLocale : null;
        }
    }

    public static void initialize(@NotNull Class resourceClass, @NotNull String devName, int buildNumber, @NotNull Logger2 log) throws IOException {
        Localization.resourceClass = resourceClass;
        defaultLocale = Locale.getDefault();
        Localization.buildNumber = buildNumber;
        // When the property is absent the default locale is used if it is non-Latin; a null result
        // disables translation entirely and leaves currentLocale null.
        Locale locale = parseLocale(SystemProperties.getString("i18n", null));
        if (locale == null) {
            log.info("Internationalization turned off.");
            return;
        }

        // The development directory, when set, switches on development mode; for Chinese, Japanese
        // and Russian it still decides below where the catalogs come from.
        Path mappingFile = developmentDir != null ? Paths.get(developmentDir) : null;
        InputStream stream1;
        // Other locales ship no bundled catalog, so they need the development directory. An empty
        // .po file is created there so that translations can be added to it.
        if (!isNonLatinLocale(locale)) {
            if (mappingFile == null) {
                log.warn("Internationalization property '" + i18nProperty + "' only works in combination with development mode.");
                return;
            }

            requestedLocale = locale;
            Path mappingPath = mappingFile.resolve(getMappingFileName(locale, null));
            if (!Files.isRegularFile(mappingPath)) {
                Path parent = mappingPath.getParent();
                if (!Files.isDirectory(parent)) {
                    log.warn("Directory '" + parent + "' does not exist");
                    return;
                }

                log.info("Creating empty mapping file '" + mappingPath + "'");
                Files.createFile(mappingPath);
            }

            try {
                stream1 = Files.newInputStream(mappingPath);
            } catch (IOException e) {
                log.warn("Could not open '" + mappingPath + "'");
                return;
            }
        } else {
            // Bundled catalogs are read from the classpath as /i18n/<language>_<country>.po, for
            // example /i18n/ja_JP.po.
            stream1 = openResource(locale);
        }

        if (stream1 == null) {
            log.error("Missing mapping file '" + locale + "'");
            return;
        }

        // currentLocale is set only after a catalog stream exists, so a failed start leaves
        // translation off.
        currentLocale = locale;
        log.info("Internationalization set to '" + locale.toLanguageTag() + "'");
        String name = getMappingFileName(currentLocale, null);

        // The try-with-resources closes the stream on both paths; in development mode the stream
        // is not read here, because the file is reread by path below.
        try (InputStream stream2 = stream1) {
            // Without a development directory both catalogs come from the classpath and the
            // collecting of texts stays off.
            if (mappingFile == null) {
                mappings = readMappings(stream2, false, name, log);
                try (InputStream master = resourceClass.getResourceAsStream("/i18n/messages.pot")) {
                    masterMappings = readMappings(Assertions.requireNotNull(master), true, "messages.pot", log);
                }
                return;
            }

            Files.createDirectories(mappingFile);
            mappingDirectory = PathUtils.resolveChild(mappingFile, name);
        }

        // development mode: mappings are re-read from the working copy and unknown/mismatching texts are collected
        mappings = readMappingsFile(mappingDirectory, log);
        // Dots in the name would clash with the file name pattern, so "app.main" gives the files
        // unknown.app_main and mismatch.app_main.
        String safeName = devName.replace(".", "_");
        unknownFile = mappingFile.resolve("unknown." + safeName);
        mismatchFile = mappingFile.resolve("mismatch." + safeName);
        PathUtils.createNewFile(unknownFile);
        PathUtils.createNewFile(mismatchFile);

        // In development mode the master template comes from the working directory, not the
        // classpath, so edits to it show up without a rebuild.
        try (InputStream master = Files.newInputStream(mappingFile.resolve("messages.pot"))) {
            masterMappings = readMappings(master, true, "master", log);
            if (!DebugFlags.isRelease()) {
                MessageCatalog.validate(masterMappings);
            }

            // Keys are visited in sorted order, and each key's master pattern is recorded in
            // loadedTranslations.
            for (String key : (List<String>) MessageCatalog.sortKeys(masterMappings.getPatternTexts())) {
                MessageKey lit = masterMappings.getPattern(key);
                TextPattern value = masterMappings.getValue(lit);
                loadedTranslations.put(key, value.getPattern());
            }

            // Entries collected in earlier sessions are merged into the in-memory maps before
            // pruning.
            loadEntries(unknownFile, unknownEntries, log);
            loadEntries(mismatchFile, mismatchEntries, log);
            // Unknown entries now found in the master catalog are dropped, as are mismatch entries
            // whose key left the master or is also unknown. The single | makes both removals run,
            // and a save is scheduled only if either removed something.
            if (removeMatching(unknownEntries, (Function<String, Boolean>) k -> masterMappings.getPattern(k) != null)
                    | removeMatching(mismatchEntries, (Function<String, Boolean>) kx -> masterMappings.getPattern(kx) == null || unknownEntries.get(kx) != null)) {
                scheduleSave();
            }
        }
    }

    @Nullable
    public static Locale getCurrentLocale() {
        return currentLocale;
    }

    @NotNull
    public static String translateLabel(@NotNull String source, @NotNull Composite context, @NotNull String labelName) {
        // Label texts are keyed by the label name with the text included, because includeText is
        // passed as true.
        return translateForContext(source, ComponentKind.label, context, labelName);
    }

    @Nullable
    public static String translateOrNull(@Nullable String source, @NotNull ComponentKind kind, @Nullable Composite context) {
        return source == null ? null : translateFull(null, source, false, kind, context);
    }

    @Nullable
    public static String translateKeyed(@Nullable String source, @Nullable String key, @NotNull ComponentKind kind, @Nullable Composite context) {
        return translateText(key, source, false, kind, context);
    }

    @Nullable
    public static String translateText(@Nullable String contextKey, @Nullable String source, boolean containsText, @NotNull ComponentKind kind, @Nullable Composite context) {
        return source == null ? null : translateFull(contextKey, source, containsText, kind, context);
    }

    @NotNull
    public static String translateRequired(@NotNull String source, @NotNull ComponentKind kind, @Nullable Composite context) {
        return translateFull(null, source, false, kind, context);
    }

    @NotNull
    public static String translateFull(@Nullable String contextKey, @NotNull String source, boolean containsText, @NotNull ComponentKind kind, @Nullable Composite context) {
        // Blank texts and a disabled locale pass through unchanged.
        if (currentLocale != null && !StringUtils.isBlank(source)) {
            Shell wnd = context != null ? findShell(context) : null;
            Object windowKey = wnd != null ? wnd.getData("norterex.wndKey") : null;
            String key;
            // A window key set with setData on the Shell names the window in the key. Without one,
            // menus and menu items on macOS share the key "wnd" and all other texts get no window
            // part.
            if (windowKey instanceof String) {
                key = (String)windowKey;
            } else {
                key = kind != ComponentKind.menu && kind != ComponentKind.menuItem || !Platform2.isMacOs() ? null : "wnd";
            }

            // Windows marked with norterex.wndIgnore are not logged. Their texts are neither
            // recorded as unknown nor marked as translatable.
            List wndUniqueItems = wnd != null ? (List)wnd.getData("norterex.wndUniqueItems") : null;
            boolean log = wnd == null || wnd.getData("norterex.wndIgnore") == null;
            return lookupTranslation(contextKey, source, containsText, kind, key, wndUniqueItems, log);
        } else {
            return source;
        }
    }

    @NotNull
    public static String lookupTranslation(@Nullable String context, @NotNull String source, boolean enforceMapping, @NotNull ComponentKind kind, @Nullable String menuId, @Nullable List uniqueItems, boolean log) {
        if (currentLocale != null && !StringUtils.isBlank(source)) {
            StringBuilder prefix = new StringBuilder();
            StringBuilder suffix = new StringBuilder();
            // The decorations are stripped twice so that any uncovered by the first pass also
            // reach prefix or suffix. Mnemonic ampersands are removed last, so the key holds only
            // the plain words.
            String sourceText = removeMnemonics(kind, stripDecorations(kind, stripDecorations(kind, source, prefix, suffix), prefix, suffix));
            // The lookup passes includeText=true, which adds the unique-item handling. If it finds
            // nothing, the debug branch retries with that handling off. "!log" becomes the strict
            // flag, so texts from windows marked norterex.wndIgnore never raise the unique-parent
            // error.
            TranslationKey translationKey = buildKey(context, sourceText, kind, menuId, uniqueItems, true, enforceMapping, !log);
            String resolvedText;
            // Release path: a single lookup in the locale catalog with no recording; a text
            // missing from the catalog stays in English.
            if (!debugEnabled) {
                resolvedText = translationKey.key;
                TextPattern pattern = masterMappings.getValueForLiteral(resolvedText);
                TranslatedText translated = mappings.findByContext(resolvedText, pattern, sourceText);
                String translation = translated != null ? translated.text : sourceText;
                return combineDualLanguage(translation, sourceText, prefix, suffix);
            } else {
                // Development path: the locale file is reread if it changed on disk. The text is
                // then checked against the master catalog, not the locale catalog.
                reloadMappingsIfChanged();
                resolvedText = translationKey.key;
                boolean changed = false;
                TextPattern pattern = masterMappings.getValueForLiteral(resolvedText);
                TranslatedText translated = masterMappings.findByContext(resolvedText, pattern, sourceText);
                // A text unknown under its full key is retried under the key built with the 6th
                // argument false, which skips the unique-item branch; if that key matches, it is
                // used for the final locale lookup.
                if (translated == null) {
                    // fall back to the key without the unique-item handling
                    TranslationKey fallbackKey = buildKey(context, sourceText, kind, menuId, uniqueItems, false, enforceMapping, !log);
                    TextPattern fallbackPattern = masterMappings.getValueForLiteral(fallbackKey.key);
                    if (masterMappings.findByContext(fallbackKey.key, fallbackPattern, sourceText) != null) {
                        pattern = fallbackPattern;
                        resolvedText = fallbackKey.key;
                    }
                }

                synchronized(mismatchEntries) {
                    // A master entry whose text differs from the runtime text is recorded as a
                    // mismatch. The file only needs saving when the entry is new or its source or
                    // target changed, since a different activity snapshot alone does not count.
                    if (translated != null && !translated.text.equals(sourceText)) {
                        String escapedSource = PoStringTokenizer.escape(sourceText, false);
                        String escapedTarget = PoStringTokenizer.escape(translated.text, false);
                        CacheKey old = (CacheKey)mismatchEntries.put(translationKey.mapKey, new CacheKey(escapedSource, escapedTarget, List.copyOf(recentActivities)));
                        changed |= old == null || !Objects.equals(escapedSource, old.first) || !Objects.equals(escapedTarget, old.second);
                    } else {
                        changed |= mismatchEntries.remove(translationKey.mapKey) != null;
                    }
                }

                synchronized(unknownEntries) {
                    // An entry not yet present sets changed, so seeing the same unknown text again
                    // schedules no new save.
                    if (log && translated == null) {
                        changed |= unknownEntries.put(translationKey.mapKey, new CacheKey(PoStringTokenizer.escape(sourceText, false), null, List.copyOf(recentActivities))) == null;
                    } else {
                        changed |= unknownEntries.remove(translationKey.mapKey) != null;
                    }
                }

                // The translation shown always comes from the locale catalog, looked up under the
                // key chosen above.
                TranslatedText reTranslate = mappings.findByContext(resolvedText, pattern, sourceText);
                if (changed) {
                    scheduleSave();
                }

                // A known, logged text counts as outdated when the locale catalog has no entry for
                // it, or when the entry has the same text and is not fuzzy.
                boolean outdatedTranslation = markUntranslated && log && translated != null && (reTranslate == null || Objects.equals(translated.text, reTranslate.text) && !reTranslate.fuzzy);
                String result;
                // In collect mode the English text is always shown, with at most one marker:
                // untranslated first, then unmapped, then translatable. Dual-language display is
                // skipped here.
                if (collectUnknownOnly) {
                    if (outdatedTranslation) {
                        sourceText = markerUntranslated + sourceText;
                    } else if (markUnmapped && translated == null) {
                        sourceText = markerUnmapped + sourceText;
                    } else if (markTranslatable && log) {
                        sourceText = markerTranslatable + sourceText;
                    }

                    result = prefix.toString() + sourceText + suffix.toString();
                    return result;
                } else {
                    // Translatable markers go only on logged texts that the master catalog does
                    // not know.
                    result = reTranslate != null ? reTranslate.text : sourceText;
                    if (outdatedTranslation) {
                        result = markerUntranslated + result;
                    } else if (markTranslatable && log && translated == null) {
                        result = markerTranslatable + result;
                    }

                    return combineDualLanguage(result, sourceText, prefix, suffix);
                }
            }
        } else {
            return source;
        }
    }

    public static Locale getRequestedLocale() {
        return requestedLocale;
    }

    public static boolean isNonLatinLocale(@Nullable Locale locale) {
        if (locale == null) {
            return false;
        } else {
            return simplifiedChineseLocale.equals(locale) || japanLocale.equals(locale) || russianLocale.equals(locale);
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Keeps only the newest logActivitiesSize entries: with size 10, an 11th add drops the oldest,
     * and with size 0 nothing is kept. Outside debug mode the call does nothing.
     */
    public static void logActivity(String uri) {
        if (debugEnabled) {
            synchronized(recentActivities) {
                recentActivities.add(uri);

                while(recentActivities.size() > logActivitiesSize) {
                    recentActivities.removeFirst();
                }

            }
        }
    }

    @NotNull
    private static String translateForContext(@NotNull String source, @NotNull ComponentKind kind, @NotNull Composite context, @NotNull String labelName) {
        // Unlike translateOrNull, the label name is passed as context and the text is kept in the
        // key.
        return translateFull(labelName, source, true, kind, context);
    }

    private static boolean removeMatching(@NotNull Map entries, @NotNull Function test) {
        boolean removed = false;
        // Iterating a copy of the keys lets entries be removed from the map inside the loop.
        HashSet<String> check = new HashSet<String>(entries.keySet());

        for (String k : check) {
            if ((Boolean)test.apply(k)) {
                entries.remove(k);
                removed = true;
            }
        }

        return removed;
    }

    @Nullable
    private static InputStream openResource(@NotNull Locale locale) {
        return resourceClass.getResourceAsStream("/i18n/" + getMappingFileName(locale, null));
    }

    @NotNull
    private static String getMappingFileName(@NotNull Locale locale, @Nullable String uriScheme) {
        // Locale.JAPAN gives "ja_JP.po", or "ja_JP_x.po" with scheme "x"; a locale with no
        // country, such as English, gives "en_.po".
        return getLocaleBaseName(locale) + (uriScheme != null ? "_" + uriScheme : "") + ".po";
    }

    @NotNull
    private static String getLocaleBaseName(@NotNull Locale locale) {
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    @NotNull
    private static String combineDualLanguage(@NotNull String foreignText, @NotNull String englishText, @NotNull StringBuilder prefix, @NotNull StringBuilder suffix) {
        String left = prefix.toString();
        String right = suffix.toString();
        String r;
        // Dual display happens only where a translation exists. It shows at most
        // dualLanguageEnglishMax characters of English, then the separator, then the translation,
        // all between the original decorations.
        if (dualLanguage && !englishText.equals(foreignText)) {
            // show the (possibly shortened) English text next to the translation
            r = left + StringUtils.substringClamped(englishText, 0, dualLanguageEnglishMax) + dualLanguageSeparator + foreignText + right;
            return r;
        } else {
            r = left + foreignText + right;
            return r;
        }
    }

    /**
     * Moves leading whitespace into prefix and trailing decorations into suffix, returning the
     * bare text. For a menu item "  Open" + ellipsis + "\tCtrl+O", prefix gets the two spaces and
     * suffix gets the ellipsis then "\tCtrl+O". insert(0) keeps the ellipsis ahead of the
     * accelerator that was cut first.
     */
    private static String stripDecorations(@NotNull ComponentKind kind, @NotNull String source, @NotNull StringBuilder prefix, @NotNull StringBuilder suffix) {
        int leading;
        for(leading = 0; leading < source.length() && Character.isWhitespace(source.charAt(leading)); ++leading) {
        }

        if (leading > 0) {
            prefix.append(source.substring(0, leading));
            source = source.substring(leading);
        }

        int eol;
        if (kind == ComponentKind.menu || kind == ComponentKind.menuItem) {
            // A tab at index 0 is not treated as an accelerator separator; the text must have some
            // content before it.
            eol = source.indexOf("\t");
            if (eol > 0) {
                suffix.append(source.substring(eol));
                source = source.substring(0, eol);
            }

            if (source.endsWith(UiStrings.ellipsis)) {
                eol = source.length() - UiStrings.ellipsis.length();
                suffix.insert(0, source.substring(eol));
                source = source.substring(0, eol);
            }
        }

        if (kind == ComponentKind.button && source.endsWith(UiStrings.ellipsis)) {
            eol = source.length() - UiStrings.ellipsis.length();
            suffix.append(source.substring(eol));
            source = source.substring(0, eol);
        }

        if (kind == ComponentKind.toolBarTip) {
            // Tooltips are cut at the first run of three spaces, so any part after it is kept out
            // of the key.
            eol = source.indexOf("   ");
            if (eol > 0) {
                suffix.append(source.substring(eol));
                source = source.substring(0, eol);
            }
        }

        return source;
    }

    private static String removeMnemonics(ComponentKind kind, String source) {
        if (kind == ComponentKind.menu || kind == ComponentKind.menuItem) {
            // Every ampersand is removed, so "Save &As" becomes "Save As" and a doubled "&&"
            // disappears too.
            for(int ampInx = source.indexOf("&"); ampInx >= 0; ampInx = source.indexOf("&")) {
                source = source.substring(0, ampInx) + source.substring(ampInx + 1);
            }
        }

        return source;
    }

    /**
     * Builds the lookup key (plain) and the map key (escaped) for a text.
     */
    @NotNull
    private static TranslationKey buildKey(@Nullable String contextKey, @NotNull String source, @NotNull ComponentKind kind, @Nullable String menuId, @Nullable List uniqueItems, boolean log, boolean includeText, boolean strict) {
        // Both builders get the same pieces: prefix keeps them plain, for catalog lookups, and
        // suffix keeps them PO-escaped, for the unknown and mismatch maps.
        StringBuilder prefix = new StringBuilder();
        StringBuilder suffix = new StringBuilder();
        String uri = null;
        String escapedUri = null;
        if (menuId != null) {
            // A menuId ending in a quote, such as wnd"Some text", keeps its part up to the first
            // quote and escapes only the quoted text in the map key.
            if (menuId.endsWith("\"")) {
                int quote = menuId.indexOf("\"");
                String text = menuId.substring(quote + 1, menuId.length() - 1);
                uri = menuId.substring(0, quote) + "\"" + text + "\"";
                escapedUri = menuId.substring(0, quote) + "\"" + PoStringTokenizer.escape(text, true) + "\"";
            } else {
                // A menuId with no quote must stay unchanged as a literal key, so no escaping is
                // needed.
                Assertions.assertTrue(MessageKey.literal(menuId).getText().equals(menuId));
                escapedUri = menuId;
                uri = menuId;
            }
        }

        if (uri != null) {
            appendPair(uri, escapedUri, prefix, suffix);
            appendPair(".", ".", prefix, suffix);
        }

        appendPair(kind.code, kind.code, prefix, suffix);
        // With a context key, the key is kind code plus the capitalized context, followed by the
        // quoted text only when includeText is set.
        if (contextKey != null) {
            appendPair(StringUtils.capitalize(contextKey), StringUtils.capitalize(contextKey), prefix, suffix);
            if (includeText) {
                appendQuoted(source, prefix, suffix);
            }
        } else if (log && uri != null && uniqueItems != null && uniqueItems.contains(kind)) {
            // In debug mode the first text seen for each menuId and kind is remembered. A
            // different later text is reported only if the master catalog has the parent key,
            // lacks this text under it, and strict is false.
            if (debugEnabled && !source.equals(((KeyedMap)uniqueItemsByContext.computeIfAbsent(menuId, (k) -> {
                return new KeyedMap();
            })).entries.computeIfAbsent(kind, (k) -> {
                return source;
            }))) {
                String parentKey = prefix.toString();
                TextPattern pattern = masterMappings.getValueForLiteral(parentKey);
                if (pattern != null && masterMappings.findByContext(parentKey, pattern, source) == null && !strict) {
                    Logger2 log1 = getLogger();
                    log1.error("Parent with two elements for which there should be only a single, unique one: " + prefix.toString());
                }
            }
        } else {
            // Default case: the key is the kind code followed by the quoted text, after any window
            // part.
            appendQuoted(source, prefix, suffix);
        }

        return new TranslationKey(prefix.toString(), suffix.toString());
    }

    private static void appendQuoted(@NotNull String text, StringBuilder prefix, StringBuilder suffix) {
        appendPair("\"", "\"", prefix, suffix);
        appendPair(text, PoStringTokenizer.escape(text, true), prefix, suffix);
        appendPair("\"", "\"", prefix, suffix);
    }

    private static void appendPair(String key, String value, StringBuilder prefix, StringBuilder suffix) {
        prefix.append(key);
        suffix.append(value);
    }

    @Nullable
    private static Shell findShell(Composite context) {
        for (Composite cmp = context; cmp != null; cmp = cmp.getParent()) {
            if (cmp instanceof Shell shell) {
                return shell;
            }
        }

        return null;
    }

    private static void scheduleSave() {
        if (unknownFile != null && mismatchFile != null) {
            // A single task is created on first use and restarted on every call, so a run of
            // changes leads to writes after the delay rather than one write per change.
            if (mappingSaveTask == null) {
                mappingSaveTask = DelayedTask.createDelayed(1000L, () -> {
                    Logger2 log = getLogger();
                    synchronized(unknownEntries) {
                        int buildNumber = Localization.buildNumber;
                        // An existing unknown file keeps the build number from its leading #
                        // header, so "# BUILD: 1234" keeps 1234. With no valid BUILD line it
                        // becomes 0, and only an empty file takes the current build number.
                        if (PathUtils.getSize(unknownFile) > 0L) {
                            // keep the build number from the header of an existing file
                            buildNumber = 0;

                            try (BufferedReader reader = Files.newBufferedReader(unknownFile)) {
                                for (String line = reader.readLine(); line != null && line.startsWith("#"); line = reader.readLine()) {
                                    String comment = line.substring(1).trim();
                                    if (comment.startsWith("BUILD: ")) {
                                        try {
                                            buildNumber = Integer.parseInt(comment.substring("BUILD: ".length()).trim());
                                            break;
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                }
                            } catch (IOException e) {
                            }
                        }

                        try {
                            writeEntries(unknownFile, unknownEntries, "DON'T EDIT, this file will be rewritten!\n\nBUILD: " + buildNumber + "\n", log);
                        } catch (IOException e) {
                            log.error(e.getMessage(), e);
                        }

                    }

                    // Each map is written while holding its own lock, so lookups cannot change it
                    // during the write.
                    synchronized(mismatchEntries) {
                        try {
                            writeEntries(mismatchFile, mismatchEntries, "DON'T EDIT, this file will be rewritten!\n", log);
                        } catch (IOException e) {
                            log.error(e.getMessage(), e);
                        }

                    }
                });
            }

            mappingSaveTask.restart();
        }
    }

    private static void reloadMappingsIfChanged() {
        // The file is reread when its size or modification time differs from the last values seen.
        if (mappingDirectory != null && (PathUtils.getSize(mappingDirectory) != mappingFileSize || PathUtils.getLastModifiedMillis(mappingDirectory) != mappingFileTime)) {
            Logger2 log = getLogger();
            try {
                // Size and time are stored before reading, so a file that fails to parse is not
                // retried until it changes again; the empty catalog left by the failure makes
                // texts show in English.
                mappingFileTime = PathUtils.getLastModifiedMillis(mappingDirectory);
                mappingFileSize = PathUtils.getSize(mappingDirectory);
                mappings = readMappingsFile(mappingDirectory, log);
            } catch (IOException e) {
                mappings = MessageCatalog.create();
                log.error(e.getMessage(), e);
            }

        }
    }

    @NotNull
    private static MessageCatalog readMappings(InputStream input, boolean fromSources, String uri, Logger2 log) throws IOException {
        long start = System.currentTimeMillis();
        // fromSources tells the PO reader whether it reads the master template (true) or a locale
        // catalog (false).
        MessageCatalog r = PoFile.readCatalogStream(input, fromSources);
        long end = System.currentTimeMillis();
        log.info("Mappings '" + uri + "' read in " + (end - start) + "ms");
        return r;
    }

    @NotNull
    private static MessageCatalog readMappingsFile(Path file, Logger2 log) throws IOException {
        long start = System.currentTimeMillis();
        MessageCatalog r = PoFile.readCatalog(file);
        long end = System.currentTimeMillis();
        log.info("Mappings '" + file.toString() + "' read in " + (end - start) + "ms");
        return r;
    }

    private static void loadEntries(Path file, Map map, Logger2 log) throws IOException {
        long start = System.currentTimeMillis();
        // Entries are merged into the given map rather than replacing it.
        PoFile.mergeFrom(file, map);
        long end = System.currentTimeMillis();
        log.info("Mappings '" + file.toString() + "' read in " + (end - start) + "ms");
    }

    private static void writeEntries(Path file, Map map, String header, Logger2 log) throws IOException {
        long start = System.currentTimeMillis();
        // The header is written at the top of the file; scheduleSave reads its BUILD line back
        // when saving again.
        PoFile.write(file, map, header);
        long end = System.currentTimeMillis();
        log.info("Mappings '" + file.getFileName().toString() + "' written in " + (end - start) + "ms");
    }

    private static Logger2 getLogger() {
        return Log.getLogger("i18n");
    }

    static {
        simplifiedChineseLocale = Locale.SIMPLIFIED_CHINESE;
        japanLocale = Locale.JAPAN;
        russianLocale = Locale.forLanguageTag("ru-RU");
        i18nProperty = SystemProperties.prefixKey("i18n");
        dualLanguage = SystemProperties.getBoolean("i18n.dualLanguage", false);
        dualLanguageSeparator = SystemProperties.getString("i18n.dualLanguage.separator", "|");
        // Dual-language display is off unless i18n.dualLanguage is set; the English part is cut to
        // i18n.dualLanguage.englishMax characters.
        dualLanguageEnglishMax = SystemProperties.parseInt("i18n.dualLanguage.englishMax", 10, Integer.MAX_VALUE, Integer.MAX_VALUE);
        logActivitiesSize = SystemProperties.parseInt("i18n.logActivitiesSize", 0, Integer.MAX_VALUE, 10);
        collectUnknownOnly = SystemProperties.getBoolean("debug.i18n.collectUnknownOnly", false);
        markUntranslated = SystemProperties.getBoolean("debug.i18n.markUntranslated", false);
        markUnmapped = SystemProperties.getBoolean("debug.i18n.markUnmapped", false);
        markTranslatable = SystemProperties.getBoolean("debug.i18n.markTranslatable", false);
        // Setting debug.i18n.development both enables debug lookups and names the working
        // directory for catalogs and collected entries.
        developmentDir = SystemProperties.getString("debug.i18n.development", null);
        markerUntranslated = SystemProperties.getString("debug.i18n.markerUntranslated", "■ ");
        markerUnmapped = SystemProperties.getString("debug.i18n.markerUnmapped", "□ ");
        markerTranslatable = SystemProperties.getString("debug.i18n.markerTranslatable", "✨");
        debugEnabled = collectUnknownOnly || developmentDir != null;
        loadedTranslations = new HashMap();
        unknownEntries = new HashMap();
        mismatchEntries = new HashMap();
        uniqueItemsByContext = new HashMap();
        recentActivities = new LinkedList();
        // Both catalogs start empty, so lookups before or without initialize find nothing and fall
        // back to the source text.
        mappings = MessageCatalog.create();
        masterMappings = MessageCatalog.create();
    }
}
