package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Spell check that passes the checking on to the given checker; subclasses filter its result.
 */
abstract class CompletionListBase implements SpellCheckApi {
    @NotNull
    private final SpellChecker checker;

    protected CompletionListBase(@NotNull SpellChecker checker) {
        this.checker = checker;
    }

    @Override
    public SpellChecker asChecker() {
        return checker;
    }

    @Override
    public List checkText(String text) {
        // The base returns the checker's result unchanged.
        return checker.checkText(text);
    }
}
