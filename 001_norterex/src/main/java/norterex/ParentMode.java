package norterex;

/**
 * How branching is done for a commit
 */
public class ParentMode extends FieldConstants {

    /**
     * Only use the primary parent for layout
     */
    public static final ParentMode PRIMARY_PARENT_ONLY = new ParentMode("primaryParentOnly");

    /**
     * Constructed only here, so each mode is a fixed, shared instance.
     */
    public static final ParentMode UNCHANGED_PARENT_ONLY = new ParentMode("unchangedParentOnly");

    public static final ParentMode UNCHANGED_AND_PRIMARY_PARENT = new ParentMode("unchangedAndPrimaryParent");
    public static final ParentMode UNCHANGED_AND_PRIMARY_PARENT_EXCEPTION = new ParentMode("unchangedAndPrimaryParentException");

    /**
     * Commits appear to be children of all parents
     */
    public static final ParentMode ALL_PARENTS = new ParentMode("allParents");

    private ParentMode(String tag) {
        super(tag);
    }

}
