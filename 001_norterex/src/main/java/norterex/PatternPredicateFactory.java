/*
 * Text filter for file entries. A needle is turned into a predicate by the ignore-case contains
 * pattern factory, and each entry is matched against its relative path string. The only flag is
 * passed to the superclass.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class PatternPredicateFactory extends PatternMatchFunction {
    PatternPredicateFactory(WorkTreeFilesPanel changesPanel, boolean only) {
        super(only);
    }

    @Override
    @NotNull
    public Predicate createPredicate(@NotNull String needle) {
        final Predicate result = IgnoreCasePatternFactory.IGNORE_CASE_CONTAINS.createPattern(needle);
        return result;
    }

    @Override
    protected String extractText(@NotNull Object file) {
        // The predicate is applied to the file's path.
        return ((FileEntry) file).getFileRef().toRelativeString();
    }
}
