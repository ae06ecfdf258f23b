/*
 * Table column that labels a pattern rule with its language's label; toText casts each value to
 * PatternRule.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PatternLanguageLabelProvider extends DelegatingComparator {
    PatternLanguageLabelProvider(FilePatternsController controller, String title) {
        super(title);
    }

    public String getLanguage(@NotNull PatternRule value) {
        return value.getLanguage().getLabel();
    }

    @Override
    public String toText(@NotNull Object value) {
        return this.getLanguage((PatternRule)value);
    }
}
