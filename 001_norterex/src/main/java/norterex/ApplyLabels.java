/*
 * Fixed menu texts for the apply actions, plus an enabled flag that only subclasses can read
 * through isEnabled; subclasses may also override any label getter.
 */
package norterex;

public class ApplyLabels {
    private boolean enabled;

    protected final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getInnerlineLabel() {
        return "Apply Innerline Change";
    }

    public String getLineLabel() {
        return "Apply Line";
    }

    public String getHunkLabel() {
        return "Apply Hunk";
    }

    public String getHunkDeletionLabel() {
        return "Apply Hunk Deletion";
    }

    public String getSelectionLeftLabel() {
        return "Apply Selection to Left";
    }

    public String getSelectionRightLabel() {
        return "Apply Selection to Right";
    }
}
