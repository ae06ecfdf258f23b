/*
 * Named constants for the two compare types, each with a display description. VALUES is an
 * unmodifiable list holding working tree vs. index first, then HEAD vs. index. Settings pass that
 * list when they look up a stored type.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CompareType extends FieldConstants {

    public static final CompareType INDEX_VS_HEAD = new CompareType("index-vs-head", "HEAD vs. Index");
    public static final CompareType WORKING_TREE_VS_INDEX = new CompareType("working-tree-vs-index", "Index vs. Working Tree");

    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(new CompareType[] {WORKING_TREE_VS_INDEX, INDEX_VS_HEAD}));

    private final String description;

    private CompareType(String name, String description) {

        super(name);
        this.description = description;
    }

    public String getDescription() {

        return description;
    }
}
