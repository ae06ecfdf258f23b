/*
 * A fixed set of four repository validity states. The constructor is private, so these constants
 * are the only instances and callers compare them by reference. toString returns the label, so
 * PRESENT_BUT_DEFECTIVE prints as "present but defect".
 */
package norterex;

public final class ValidityStatus {
    public static final ValidityStatus VALID               = new ValidityStatus("valid");
    public static final ValidityStatus BARE                = new ValidityStatus("bare");
    public static final ValidityStatus PRESENT_BUT_DEFECTIVE = new ValidityStatus("present but defect");
    public static final ValidityStatus MISSING             = new ValidityStatus("missing");

    private final String label;

    private ValidityStatus( String label ) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
