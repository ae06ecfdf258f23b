/*
 * Matches a path of exactly one component, such as "a.txt" but not "d/a.txt".
 */
package norterex;

class BasenamePattern extends PathPattern {

    @Override
    public boolean isTrivial() {
        return false;
    }

    @Override
    public boolean matches(String path) {
        return !path.contains("/");
    }
}
