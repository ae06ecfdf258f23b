/*
 * Fixed set of four line kinds, created only through the private constructor.
 */
package norterex;

/**
 * A type for a single line.
 */
public final class LineType extends FieldConstants {

    private LineType(String map) {
        super(map);
    }

    public static final LineType EQUAL = new LineType("Equal"); // NON-NLS
    public static final LineType ADDED = new LineType("Added"); // NON-NLS
    public static final LineType REMOVED = new LineType("Removed"); // NON-NLS
    public static final LineType AUXILIARY = new LineType("Auxiliary"); // NON-NLS

    /**
     * EQUAL lines belong to both files, REMOVED only to the old one, ADDED only to the new one,
     * and AUXILIARY to neither.
     */
    public boolean isInOld() {
        return (this == EQUAL) || (this == REMOVED);
    }

    public boolean isInNew() {
        return (this == EQUAL) || (this == ADDED);
    }
}
