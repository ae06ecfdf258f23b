/*
 * Fixed set of four named merge layouts; the private constructor keeps these constants the only
 * instances, so callers compare them with ==.
 */
package norterex;

public class MergeLayout extends FieldConstants
{
    public static final MergeLayout LEFT_MERGE_RIGHT = new MergeLayout("left-merge-right");
    public static final MergeLayout LEFT_MERGE = new MergeLayout("left-merge");
    public static final MergeLayout MERGE_RIGHT = new MergeLayout("merge-right");
    public static final MergeLayout LEFT_RIGHT_MERGE = new MergeLayout("left-right-merge");

    private MergeLayout(String name)
    {
        super(name);
    }
}
