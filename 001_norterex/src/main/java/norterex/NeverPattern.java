/*
 * Pattern that matches no path; it reports itself as trivial.
 */
package norterex;

class NeverPattern extends PathPattern {

    @Override
    public boolean isTrivial() {
        return true;
    }

    @Override
    public boolean matches(String path) {
        return false;
    }
}
