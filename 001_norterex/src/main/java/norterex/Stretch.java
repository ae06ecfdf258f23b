/*
 * Three fixed stretch modes for a row. The constructor is private, so these are the only instances
 * and can be compared by identity.
 */
package norterex;

public final class Stretch {
    public static final Stretch NONE = new Stretch("No stretch");
    public static final Stretch IF_REQUIRED = new Stretch("Stretch if required");
    public static final Stretch ON_RESIZE = new Stretch("Stretch on resize");
    private final String description;

    private Stretch(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return this.description;
    }
}
