/*
 * Key mapper whose key for a path is the path object itself.
 */
package norterex;

class CaseSensitiveKeyMapper extends ParentResolver {
    CaseSensitiveKeyMapper() {
    }

    @Override // norterex.ParentResolver
    public FsPath mapKey(FsPath fsPath) {
        return fsPath;
    }
}
