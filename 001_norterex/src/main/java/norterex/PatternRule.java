/*
 * Links a file-name pattern to a Language, so a path matching the pattern gets that language.
 * PatternRuleSerializer saves and loads rules as preference nodes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PatternRule {
    public static final PartConverter serializer = new PatternRuleSerializer();

    @NotNull final Language language;
    /**
     * May be null until set; matches treats null as an empty pattern.
     */
    String pattern;

    @Override
    public String toString() {
        return language.getLabel() + " " + pattern;
    }

    public PatternRule(@NotNull Language language) {
        this.language = language;
    }

    public @NotNull Language getLanguage() {
        return language;
    }

    public boolean matches(String path) {
        // The pattern is rebuilt on every call, so a setPattern change applies to the next match.
        String safePattern = FileNames.toCaseSafe(StringUtils.nullToEmpty(pattern));
        // Both sides go through FileNames.toCaseSafe so they are compared in one form; the pattern
        // is split on commas.
        return new DelimitedPatternList(safePattern, ',').matches(FileNames.toCaseSafe(path));
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
