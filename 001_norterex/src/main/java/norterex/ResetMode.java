/*
 * Lists the reset kinds, each with a lowercase label that toString returns and flags for whether
 * the index and the working tree are reset. MIXED and CONFLICTS reset both, and NONE resets
 * neither.
 */
package norterex;

public enum ResetMode {
    NONE("none", false, false),
    INDEX("index", true, false),
    WT("wt", false, true),
    MIXED("mixed", true, true),
    CONFLICTS("conflicts", true, true);

    private final String label;
    private final boolean resetsIndex;
    private final boolean resetsWorkingTree;

    private ResetMode(String label, boolean resetsIndex, boolean resetsWorkingTree) {
        this.label = label;
        this.resetsIndex = resetsIndex;
        this.resetsWorkingTree = resetsWorkingTree;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public boolean getResetsIndex() {
        return this.resetsIndex;
    }

    public boolean getResetsWorkingTree() {
        return this.resetsWorkingTree;
    }
}
