package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Patterns column of the file patterns table: the comma-separated patterns of a rule.
 */
class PatternListLabelProvider extends DelegatingComparator {
    PatternListLabelProvider(FilePatternsController controller, String title) {
        super(title);
    }

    public String getPatterns(@NotNull PatternRule value) {
        return value.getPattern();
    }

    @Override
    public String toText(@NotNull Object value) {
        // Takes only PatternRule values; anything else fails the cast.
        return this.getPatterns((PatternRule) value);
    }
}
