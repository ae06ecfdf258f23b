/*
 * Holds one value per path in a TreeMap whose comparator, picked by the constructor flag, calls
 * FsPath.compare; lookups and replacements go by that comparator rather than equals, and a put on
 * an equal key replaces its value.
 */
package norterex;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

public class StatusMap<V> {
    private static final Comparator CASE_SENSITIVE = (Comparator<FsPath>) (fsPath, fsPath2) -> {
        return FsPath.compare(fsPath, fsPath2, true);
    };
    private static final Comparator CASE_INSENSITIVE = (Comparator<FsPath>) (fsPath, fsPath2) -> {
        return FsPath.compare(fsPath, fsPath2, true);
    };
    private final TreeMap map;

    public StatusMap(boolean z) {
        this.map = new TreeMap(z ? CASE_INSENSITIVE : CASE_SENSITIVE);
    }

    public String toString() {
        return this.map.toString();
    }

    /**
     * Live view in comparator order, as is values(); later puts show through both.
     */
    public Set paths() {
        return this.map.keySet();
    }

    public Object get(FsPath fsPath) {
        return this.map.get(fsPath);
    }

    public Collection values() {
        return this.map.values();
    }

    public void put(FsPath fsPath, Object obj) {
        this.map.put(fsPath, obj);
    }

    public boolean containsPath(FsPath fsPath) {
        return this.map.containsKey(fsPath);
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }
}
