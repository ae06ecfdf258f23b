/*
 * Records which paths were seen, keyed through the given ParentResolver; add returns true only the
 * first time a key appears, though a later add stores the newer path under it.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

public class StatusSet {
    private final ParentResolver keyMapper;
    private final Map keys = new HashMap();

    public StatusSet(ParentResolver parentResolver) {
        this.keyMapper = parentResolver;
    }

    public boolean contains(FsPath fsPath) {
        return this.keys.containsKey(this.keyMapper.mapKey(fsPath));
    }

    public boolean add(FsPath fsPath) {
        return this.keys.put(this.keyMapper.mapKey(fsPath), fsPath) == null;
    }
}
