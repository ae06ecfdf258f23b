/*
 * Keeps the user's file-pattern rules and per-kind style colors, read from a preferences node, and
 * maps file paths to languages. The constructor loads the stored rules from the "entries" group
 * and one color per StyleKind. refreshPatterns then reconciles the rules with the registered
 * languages: it adds and persists default rules for languages that have none, and drops rules for
 * languages no longer listed. findLanguage picks the first rule in list order whose pattern
 * matches, so list order decides between overlapping rules. setPatterns replaces both the
 * in-memory list and the stored entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilePatternModel {
    /**
     * Raw list of PatternRule; getPatterns returns this same list object, so callers share it with
     * the model.
     */
    private final List patterns = new ArrayList();
    private final Map colors = new HashMap();
    private final PrefsNode settings;

    public FilePatternModel(PrefsNode settings) {
        this.settings = settings;

        // Stored rules come first, in the order readAll returns them, and that order is the
        // matching order of findLanguage.
        patterns.addAll(getEntries().readAll(PatternRule.serializer));

        Iterator kinds = StyleKind.ALL.iterator();
        while (kinds.hasNext()) {
            StyleKind kind = (StyleKind) kinds.next();
            // Colors are read per kind from keys formed as "color-" followed by the kind's name.
            Color color = Colors.getColor(settings, "color-" + kind.getName(), (Color) colors.get(kind));
            colors.put(kind, color);
        }
    }

    public void refreshPatterns() {
        // If the list holds two rules for one language, the later one wins here.
        Map byLanguage = new HashMap();

        PatternRule obsolete = null;
        boolean verilogFound = false;
        Iterator it = patterns.iterator();
        while (it.hasNext()) {
            PatternRule def = (PatternRule) it.next();
            Language language = def.getLanguage();
            byLanguage.put(language, def);

            if (language == Language.V && def.getPattern().equals("*.v")) {
                obsolete = def;
            } else if (language == Language.Verilog) {
                verilogFound = true;
            }
        }

        // a V entry still claiming "*.v" is moved to "*.vlang" unless Verilog has its own entry
        if (!verilogFound && obsolete != null) {
            obsolete.setPattern("*.vlang");
            savePattern(obsolete);
        }

        Set applicable = new HashSet();
        // Each Pair holds a Language and its registered pattern list, in label order.
        Iterator all = SyntaxHighlighter.getSortedLanguages().iterator();
        while (all.hasNext()) {
            Pair info = (Pair) all.next();
            Language language = (Language) info.first;

            PatternRule def = (PatternRule) byLanguage.get(language);
            if (def != null) {
                applicable.add(def);
            } else {
                // languages without an entry get one with their default patterns
                def = new PatternRule(language);
                applicable.add(def);

                // Default patterns are joined with ", ", e.g. YAML's "*.yaml" and "*.yml" become
                // "*.yaml, *.yml".
                StringBuilder builder = new StringBuilder();
                Iterator patterns = ((List) info.second).iterator();
                while (patterns.hasNext()) {
                    String sub = (String) patterns.next();
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(sub);
                }

                def.setPattern(builder.toString());

                // This adds to the field; the local iterator named patterns shadows it only inside
                // this branch.
                this.patterns.add(def);
                savePattern(def);
            }
        }

        // entries of languages that no longer exist are dropped
        this.patterns.retainAll(applicable);
    }

    /**
     * Returns Language.None for a null path or when no rule matches; otherwise it returns the
     * language of the first matching rule.
     */
    @NotNull
    public Language findLanguage(@Nullable String path) {
        if (path == null) {
            Language none = Language.None;
            if (none == null) {
                nullCheckFailed(0);
            }
            return none;
        }
        Iterator it = patterns.iterator();
        while (it.hasNext()) {
            PatternRule def = (PatternRule) it.next();
            if (def.matches(path)) {
                Language language = def.getLanguage();
                if (language == null) {
                    nullCheckFailed(1);
                }
                return language;
            }
        }
        Language none = Language.None;
        if (none == null) {
            nullCheckFailed(2);
        }
        return none;
    }

    /**
     * Yields a language only when both paths resolve to the same one; for example, paths that
     * resolve to Java and Kotlin yield None.
     */
    @NotNull
    public Language findCommonLanguage(@Nullable String path1, @Nullable String
            path2) {
        if (path1 == null || path2 == null) {
            Language none = Language.None;
            if (none == null) {
                nullCheckFailed(3);
            }
            return none;
        }

        Language language1 = findLanguage(path1);
        Language language2 = findLanguage(path2);
        Language language = language1 == language2 ? language1 : Language.None;
        if (language == null) {
            nullCheckFailed(4);
        }
        return language;
    }

    /**
     * Falls back to defaultValue when no color was loaded for the kind; a null fallback then
     * throws IllegalStateException.
     */
    @NotNull
    public Color getColor(StyleKind type, Color defaultValue) {
        Color color = (Color) colors.get(type);
        Color result = color != null ? color : defaultValue;
        if (result == null) {
            nullCheckFailed(5);
        }
        return result;
    }

    List getPatterns() {
        return patterns;
    }

    /**
     * Replaces the in-memory rules and rewrites the stored entries from the same list.
     */
    void setPatterns(List updated) {
        CollectionUtils.replaceContents(patterns, updated);
        getEntries().writeAll(updated, PatternRule.serializer);
    }

    /**
     * Serializes the rule into a newly created entry of the "entries" group.
     */
    private void savePattern(PatternRule def) {
        PatternRule.serializer.toPart(def, getEntries().newEntry());
    }

    /**
     * Looks up the "entries" group, or creates it, on every call.
     */
    @NotNull
    private PrefsGroup getEntries() {
        PrefsGroup gr = settings.getOrAddGroup("entries");
        if (gr == null) {
            nullCheckFailed(6);
        }
        return gr;
    }

    /**
     * Ignores n and always throws IllegalStateException with the fixed return-value message.
     */
    private static void nullCheckFailed(int n) {
        String s = String.format("@NotNull method must not return null", new Object[0]);

        throw new IllegalStateException(s);
    }
}
