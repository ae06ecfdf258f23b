/*
 * Three named parent-ordering constants. The private constructor allows no other instances, and
 * each constant passes its name to FieldConstants.
 */
package norterex;

public class ParentOrder extends FieldConstants {
    public static final ParentOrder AS_IS = new ParentOrder("asIs");
    public static final ParentOrder PRIMARY_PARENTS_FIRST = new ParentOrder("primaryParentsFirst");
    public static final ParentOrder MERGE_PARENTS_FIRST = new ParentOrder("mergeParentsFirst");

    private ParentOrder(String name) {
        super(name);
    }
}
