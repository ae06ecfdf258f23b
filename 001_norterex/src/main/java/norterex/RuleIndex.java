/*
 * Stores rules in insertion order and splits them for lookup. Rules whose matcher is trivial go
 * into keyIndex under their pattern with the leading and trailing slash removed; all others go
 * into unkeyedRules. lookup returns the unkeyed rules merged with any exact-key hits, sorted by
 * order. mapKeys and filter build new indexes with the same three-part structure, either rewriting
 * keys or dropping rules.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class RuleIndex {
    /**
     * Orders rules by their order field; insertSorted needs this for its binary search.
     */
    private static final Comparator<Rule> ORDER_COMPARATOR = Comparator.comparingInt(rule -> rule.order);

    /**
     * Holds every rule in insertion order; add keeps each rule's order equal to its position here.
     */
    private final List rules;
    /**
     * Holds rules with non-trivial matchers, in ascending order; these are candidates for every
     * lookup.
     */
    private final List unkeyedRules;
    /**
     * Maps each normalized key to a single Rule, or to an ArrayList of Rules once a second rule
     * shares that key.
     */
    private final Map keyIndex;

    /**
     * Each old rule gets a copy with expanded keys. An identity map from old to new then lets the
     * unkeyed list and the key index point at the new instances. requireNotNull holds because
     * every unkeyed or keyed rule also appears in rules.
     */
    public static RuleIndex mapKeys(@NotNull RuleIndex index, @NotNull AttributeMacros macros) {
        RuleIndex result = new RuleIndex();
        IdentityHashMap map = new IdentityHashMap();
        Iterator iterator = index.rules.iterator();

        Rule rule;
        while (iterator.hasNext()) {
            rule = (Rule) iterator.next();
            Rule rule1 = new Rule(rule.pattern, macros.expand(rule.keys), rule.name, rule.matcher, rule.order);
            map.put(rule, rule1);
            result.rules.add(rule1);
        }

        iterator = index.unkeyedRules.iterator();

        while (iterator.hasNext()) {
            rule = (Rule) iterator.next();
            result.unkeyedRules.add(Assertions.requireNotNull((Rule) map.get(rule)));
        }

        iterator = index.keyIndex.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = index.keyIndex.get(key);
            if (value instanceof Rule) {
                rule = (Rule) value;
                result.keyIndex.put(key, Assertions.requireNotNull((Rule) map.get(rule)));
            } else {
                if (!(value instanceof List)) {
                    throw new RuntimeException();
                }
                // A new list is built so that the result does not share mutable lists with the
                // source index.
                List list = new ArrayList();
                for (Rule rule2 : (Iterable<Rule>) value) {
                    list.add(Assertions.requireNotNull((Rule) map.get(rule2)));
                }
                result.keyIndex.put(key, list);
            }
        }
        return result;
    }

    @NotNull
    public static RuleIndex filter(@NotNull RuleIndex index, @NotNull KeyFilter filter) {
        RuleIndex result = new RuleIndex();
        Iterator iterator = index.rules.iterator();
        Rule rule;

        while (iterator.hasNext()) {
            rule = (Rule) iterator.next();
            if (matchesAny(rule, filter)) {
                result.rules.add(rule);
            }
        }
        iterator = index.unkeyedRules.iterator();

        while (iterator.hasNext()) {
            rule = (Rule) iterator.next();
            if (matchesAny(rule, filter)) {
                result.unkeyedRules.add(rule);
            }
        }

        iterator = index.keyIndex.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = index.keyIndex.get(key);
            if (value instanceof Rule) {
                rule = (Rule) value;
                if (matchesAny(rule, filter)) {
                    putRule(key, rule, result.keyIndex);
                }
            } else {
                if (!(value instanceof List)) {
                    throw new BugException();
                }
                Iterator iterator2 = ((Iterable) value).iterator();
                while (iterator2.hasNext()) {
                    rule = (Rule) iterator2.next();
                    if (matchesAny(rule, filter)) {
                        putRule(key, rule, result.keyIndex);
                    }
                }
            }
        }

        return result;
    }

    public RuleIndex() {
        rules = new ArrayList();
        unkeyedRules = new ArrayList();
        keyIndex = new HashMap();
    }

    public boolean isEmpty() {
        return rules.size() == 0;
    }

    public void add(Rule rule) {
        // Rules must arrive with order 0, 1, 2 and so on. This keeps unkeyedRules and every
        // keyIndex list sorted by order, which insertSorted relies on.
        Assertions.assertTrue(rule.order == rules.size());
        rules.add(rule);
        if (rule.matcher.isTrivial()) {
            String trivialKey = normalizeKey(rule.pattern);
            putRule(trivialKey, rule, keyIndex);
        } else {
            unkeyedRules.add(rule);
        }
    }

    /**
     * When no keyed rule matches, the internal unkeyedRules list itself is returned rather than a
     * copy; otherwise a sorted copy with the keyed hits merged in is returned. Example: unkeyed
     * orders [0, 3] plus a keyed hit of order 2 give [0, 2, 3].
     */
    public List lookup(String path) {
        String key = normalizeKey(path);
        Object value = keyIndex.get(key);
        if (value == null) {
            return unkeyedRules;
        }
        ArrayList result = new ArrayList(unkeyedRules);
        if (value instanceof Rule) {
            insertSorted((Rule) value, result);
        } else {
            if (!(value instanceof List)) {
                throw new RuntimeException();
            }
            Iterator iterator = ((Iterable) value).iterator();
            while (iterator.hasNext()) {
                Rule rule = (Rule) iterator.next();
                insertSorted(rule, result);
            }
        }
        return result;
    }

    /**
     * Performs a linear scan over all rules, comparing keys with equals, and returns true at the
     * first rule that lists the key.
     */
    public boolean containsKey(@NotNull PathState key) {
        Iterator iterator = rules.iterator();

        Rule rule;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            rule = (Rule) iterator.next();
        } while (!Arrays.asList(rule.keys).contains(key));

        return true;
    }

    /**
     * No entry stores the rule alone, a single entry becomes a two-element list in arrival order,
     * and an existing list is appended to.
     */
    private static void putRule(String key, Rule rule, Map map) {
        Object value = map.get(key);
        if (value == null) {
            map.put(key, rule);
        } else if (value instanceof Rule) {
            ArrayList list = new ArrayList(Arrays.asList((Rule) value, rule));
            map.put(key, list);
        } else {
            if (!(value instanceof List)) {
                throw new RuntimeException();
            }
            ((Collection) value).add(rule);
        }
    }

    /**
     * Returns true at the first key whose path the filter contains; a rule with no keys never
     * matches.
     */
    private static boolean matchesAny(Rule rule, KeyFilter filter) {
        PathState[] keys = rule.keys;
        PathState[] candidates = keys;
        int len = keys.length;

        for (int i = 0; i < len; ++i) {
            PathState key = candidates[i];
            if (filter.containsKey(key.getPath())) {
                return true;
            }
        }

        return false;
    }

    private static void insertSorted(Rule rule, List list) {
        // Example: for list orders [0, 3] and a rule of order 2, binarySearch returns -2, so the
        // insertion point is -(-2 + 1) = 1, giving [0, 2, 3].
        int idx = Collections.binarySearch(list, rule, ORDER_COMPARATOR);
        if (idx >= 0) {
            list.add(idx, rule);
        } else {
            list.add(-(idx + 1), rule);
        }
    }

    private static String normalizeKey(String pattern) {
        // Only one slash is removed at each end: "/src/" becomes "src", but "//a" becomes "/a".
        if (pattern.startsWith("/")) {
            pattern = pattern.substring(1);
        }
        if (pattern.endsWith("/")) {
            pattern = pattern.substring(0, pattern.length() - 1);
        }
        return pattern;
    }
}
