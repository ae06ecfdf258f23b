/*
 * Package code fills this in while loading a tree: the number of entries newly created and the
 * time the walk took.
 */
package norterex;

public class LoadStats {
    int count;
    long elapsedMillis;

    LoadStats() {
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }
}
