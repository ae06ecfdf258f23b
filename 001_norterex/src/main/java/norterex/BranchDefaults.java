/*
 * Lists four common default branch names in order, plus an unordered set of the same names for
 * membership tests.
 */
package norterex;

import java.util.List;
import java.util.Set;

public class BranchDefaults {
    public static final List defaultBranches = List.of("main", "master", "develop", "development");
    public static final Set defaultBranchSet = Set.copyOf(defaultBranches);
}
