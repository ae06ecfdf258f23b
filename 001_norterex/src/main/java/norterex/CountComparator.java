/*
 * Orders mnemonic tokens by how often their upper-case text occurs, using a map from text to
 * IntCounter that must hold an entry for every token compared.
 */
package norterex;

import java.util.Comparator;
import java.util.Map;

class CountComparator implements Comparator {
    final Map counts;

    CountComparator(MnemonicAssigner mnemonicAssigner, Map counts) {
        this.counts = counts;
    }

    public int compareTokens(UpperCaseToken token1, UpperCaseToken token2) {
        return Comparators.compareInts(this.countOf(token1, this.counts), this.countOf(token2, this.counts));
    }

    private int countOf(UpperCaseToken token, Map counts) {
        // A token whose text is missing from the map fails requireNotNull instead of counting as
        // zero.
        IntCounter intCounter = Assertions.requireNotNull((IntCounter)counts.get(token.getUpperText()));
        return intCounter.getValue();
    }

    @Override
    public int compare(Object object1, Object object2) {
        return this.compareTokens((UpperCaseToken)object1, (UpperCaseToken)object2);
    }
}
