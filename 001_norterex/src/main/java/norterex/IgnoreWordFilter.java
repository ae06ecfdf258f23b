/*
 * Marks a token as significant unless its text, lower-cased, is the word "the", and supplies that
 * flag as the key of a ProjectedComparator.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class IgnoreWordFilter extends ProjectedComparator {
    private final Set stopWords;

    IgnoreWordFilter(MnemonicAssigner mnemonicAssigner) {
        // Holds lower-case words, to match the lower-casing done in isSignificant.
        this.stopWords = new HashSet(Arrays.asList("the"));
    }

    protected boolean isSignificant(UpperCaseToken token) {
        String s = token.getUpperText().toLowerCase();
        return !this.stopWords.contains(s);
    }

    @Override
    protected boolean key(Object object) {
        return this.isSignificant((UpperCaseToken)object);
    }
}
