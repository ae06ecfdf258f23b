/*
 * Five view sections; toString returns each one's stored label, which here matches the constant
 * name.
 */
package norterex;

public enum ViewSection {
    wt("wt"),
    history("history"),
    refs("refs"),
    stashes("stashes"),
    reflog("reflog");

    private final String label;

    ViewSection(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
