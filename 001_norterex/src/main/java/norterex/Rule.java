/*
 * Holds one pattern rule: its source pattern, its compiled matcher, the path-state keys it yields,
 * a name, and its position in the index.
 */
package norterex;

import java.util.Arrays;

class Rule {
    final String pattern;
    final PathState[] keys;
    final String name;
    final PathPattern matcher;
    /**
     * RuleIndex.add requires this to equal the rule's position, and lookup sorts candidates by it.
     */
    final int order;

    public Rule(String pattern, PathState[] keys, String name, int order) {
        this(pattern, keys, name, PathPattern.compile(pattern), order);
    }

    /**
     * Lets RuleIndex.mapKeys copy a rule with new keys while reusing the already compiled matcher.
     */
    public Rule(String pattern, PathState[] keys, String name, PathPattern matcher, int order) {
        this.pattern = pattern;
        this.keys = keys;
        this.name = name;
        this.matcher = matcher;
        this.order = order;
    }

    @Override
    public String toString() {
        return pattern + "=" + Arrays.toString(keys);
    }
}
