/*
 * Maps paths to the keys that indexes and sets store them under; forCaseSensitivity(true) returns
 * the copying mapper, false the shared identity mapper.
 */
package norterex;

public abstract class ParentResolver {
    public static final ParentResolver IDENTITY = new CaseSensitiveKeyMapper();
    private static final ParentResolver CASE_INSENSITIVE = new CaseInsensitiveKeyMapper();

    public abstract FsPath mapKey(FsPath fsPath);

    public static ParentResolver forCaseSensitivity(boolean z) {
        return z ? CASE_INSENSITIVE : IDENTITY;
    }
}
