/*
 * Matches only a path equal to the stored string, compared case-sensitively with equals; it
 * reports itself as trivial.
 */
package norterex;

class ExactPathPattern extends PathPattern {

    final String pattern;

    ExactPathPattern(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean matches(String path) {
        return pattern.equals(path);
    }

    @Override
    public boolean isTrivial() {
        return true;
    }
}
