/*
 * Key mapper whose key for a path is a copy of that path.
 */
package norterex;

class CaseInsensitiveKeyMapper extends ParentResolver {
    CaseInsensitiveKeyMapper() {
    }

    @Override // norterex.ParentResolver
    public FsPath mapKey(FsPath fsPath) {
        return fsPath.copy();
    }
}
