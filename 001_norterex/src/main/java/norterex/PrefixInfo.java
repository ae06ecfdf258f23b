/*
 * Holds the subtree entries attached to one commit as an array ordered by path hierarchy, each
 * with a provisional flag and a modified flag. merge combines two values keyed by prefix and
 * decides which entry wins a shared prefix. getPrefixes reports only the prefixes whose entries
 * are not marked modified.
 */
package norterex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** Stores information about subtrees, attached to commit.
 */
class PrefixInfo implements PrefixSource {

    /**
     * After a merge each prefix appears at most once. merge reuses ProvisionalRef objects from its
     * inputs, so setting modified on one is seen by every value holding it.
     */
    final ProvisionalRef[] refs;

    public static PrefixInfo of(SubtreeEntry ref) {
        return new PrefixInfo(new ProvisionalRef[] {new ProvisionalRef(ref, false)});
    }

    @Nullable
    public static PrefixInfo merge(@Nullable PrefixInfo prevNodeValue
        , @Nullable PrefixInfo newNodeValue
        , boolean provisional
        , boolean overwrite) {

        // The same instance, or both arguments null, is returned unchanged.
        if (prevNodeValue == newNodeValue) {
            return prevNodeValue;
        }

        // When only the new value exists, its flags are set to provisional, and the instance is
        // reused when every flag already matches.
        if (prevNodeValue == null) {
            var refs = withFlagAll(newNodeValue.refs, provisional);
            if (refs == newNodeValue.refs) {
                return newNodeValue;
            }
            return new PrefixInfo(refs);
        }

        if (newNodeValue == null) {
            return Assertions.requireNotNull(prevNodeValue);
        }

        Map hashMap = new HashMap<>();
        for (ProvisionalRef ref : prevNodeValue.refs) {
            hashMap.put(ref.ref.getPrefix(), ref);
        }

        for (ProvisionalRef ref : newNodeValue.refs) {
            var newRef = withFlag(ref, provisional);
            var oldRef = (ProvisionalRef) hashMap.get(newRef.ref.getPrefix());
            // For example, when the old entry for prefix "lib" is provisional and the new one is
            // merged with provisional false, the new one replaces it. When it is merged with
            // provisional true, it replaces the old one only under overwrite.
            if (overwrite || oldRef == null || (oldRef.provisional && !newRef.provisional)) {
                hashMap.put(newRef.ref.getPrefix(), newRef);
            }
        }

        // Entries are rebuilt in hierarchy order of their prefixes, so the result does not depend
        // on input order.
        List list = CollectionUtils.sortedCopy(hashMap.keySet(), FsPathComparator.hierarchy);
        var array = new ProvisionalRef[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = (ProvisionalRef) hashMap.get(list.get(i));
        }

        return new PrefixInfo(array);
    }

    private PrefixInfo(ProvisionalRef[] refs) {
        this.refs = refs;
    }

    @Override
    public Set getPrefixes() {
        Set result = new HashSet<>();
        for (ProvisionalRef refMeta : refs) {
            if (!refMeta.modified) {
                result.add(refMeta.ref.getPrefix());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return Arrays.toString(refs);
    }

    private static ProvisionalRef[] withFlagAll(ProvisionalRef[] refs, boolean provisional) {
        // An empty array counts as matching and is returned as is.
        boolean skip = true;
        for (ProvisionalRef ref : refs) {
            skip &= ref.provisional == provisional;
        }
        if (skip) {
            return refs;
        }

        var result = new ProvisionalRef[refs.length];
        for (int i = 0; i < refs.length; i++) {
            result[i] = new ProvisionalRef(refs[i].ref, provisional);
        }
        return result;
    }

    private static ProvisionalRef withFlag(ProvisionalRef ref, boolean provisional) {
        if (ref.provisional == provisional) {
            return ref;
        }
        return new ProvisionalRef(ref.ref, provisional);
    }
}
