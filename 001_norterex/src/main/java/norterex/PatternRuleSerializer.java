/*
 * Loads and stores a PatternRule as two string keys, language and pattern, in a PrefsNode.
 * fromPart and toPart expose read and write through the untyped PartConverter interface.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PatternRuleSerializer implements PartConverter {
    public @Nullable PatternRule read(@NotNull PrefsNode node) {
        String patternString = node.getString("pattern", null);
        // A missing pattern, a missing language or a language name that forName does not resolve
        // each makes read return null instead of a partial rule.
        if (patternString == null) return null;

        String languageString = node.getString("language", null);
        if (languageString == null) return null;

        Language language = SyntaxHighlighter.forName(languageString);
        if (language == null) return null;

        PatternRule result = new PatternRule(language);
        // The field is set directly; calling setPattern would give the same result.
        result.pattern = patternString;
        return result;
    }

    public void write(@NotNull PatternRule value, @NotNull PrefsNode node) {
        // The label is what gets stored, so read must resolve labels such as C(++) through
        // forName.
        ConfigUtils.putString("language", value.language.getLabel(), node);
        ConfigUtils.putString("pattern", value.pattern, node);
    }

    @Override public @Nullable Object fromPart(@NotNull PrefsNode node) {
        return read(node);
    }

    @Override public void toPart(@NotNull Object value, @NotNull PrefsNode node) {
        // A value that is not a PatternRule throws ClassCastException.
        write(((PatternRule) value), node);
    }
}
