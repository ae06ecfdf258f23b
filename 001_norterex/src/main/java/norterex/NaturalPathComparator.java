/*
 * Compares absolute path strings one slash-separated segment at a time with
 * Comparators.naturalCompare; the first unequal segment decides, and when either path has no
 * further slash the presence of a slash on each side decides.
 */
package norterex;

import java.util.Comparator;

public final class NaturalPathComparator implements Comparator {
    public static final Comparator INSTANCE = new NaturalPathComparator();

    private NaturalPathComparator() {
    }

    public int comparePaths(FsPath fsPath, FsPath fsPath2) {
        String string = fsPath.toString();
        String string2 = fsPath2.toString();
        Assertions.assertTrue(string.startsWith("/"));
        Assertions.assertTrue(string2.startsWith("/"));
        int i = 1;
        while (true) {
            int indexOf = string.indexOf('/', i);
            int indexOf2 = string2.indexOf('/', i);
            boolean z = indexOf >= 0;
            boolean z2 = indexOf2 >= 0;
            // Each step takes the text from i to the next slash, or the rest of the string; "/a/b"
            // against "/a/c" compares "a" with "a" at i = 1, then "b" with "c" at i = 3.
            int naturalCompare = Comparators.naturalCompare(z ? string.substring(i, indexOf) : string.substring(i), z2 ? string2.substring(i, indexOf2) : string2.substring(i));
            if (naturalCompare != 0) {
                return naturalCompare;
            }
            if (!z || !z2) {
                return -Comparators.compareBooleans(z, z2);
            }
            Assertions.assertTrue(indexOf == indexOf2);
            i = indexOf + 1;
        }
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        return comparePaths((FsPath) obj, (FsPath) obj2);
    }
}
