/*
 * A three-valued result whose string form is false, true or inaccessible.
 */
package norterex;

enum ModificationResult {
    FALSE("false"), TRUE("true"), INACCESSIBLE("inaccessible");

    private final String text;

    ModificationResult(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
