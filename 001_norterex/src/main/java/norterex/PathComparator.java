/*
 * Orders SubmoduleRef values by their paths alone through the wrapped FsPathComparator; depths are
 * ignored, so two refs on one path compare as equal whatever their depths.
 */
package norterex;

import java.util.Comparator;

public class PathComparator implements Comparator {
    private final FsPathComparator pathOrder;

    public PathComparator(FsPathComparator fsPathComparator) {
        this.pathOrder = fsPathComparator;
    }

    public int compareSubmodules(SubmoduleRef submoduleRef, SubmoduleRef submoduleRef2) {
        return this.pathOrder.compare(submoduleRef.getPath(), submoduleRef2.getPath());
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        return compareSubmodules((SubmoduleRef) obj, (SubmoduleRef) obj2);
    }
}
