/*
 * Tracks progress through integrating a branch and renders it as an ordered list of named steps.
 * The mark methods move a single counter forward, and getSteps turns that counter into done,
 * current or pending states, adding fetch and push steps only when there is a remote.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class IntegrationSteps {
    @NotNull
    private final String name;
    private final boolean hasRemote;
    /**
     * Starts at 0; each mark method sets it to a fixed value rather than increasing it.
     */
    private int step;

    public IntegrationSteps(@NotNull String name, boolean hasRemote) {
        this.name = name;
        this.hasRemote = hasRemote;
    }

    public void markFetched() {
        this.step = 1;
    }

    public void markRemoteIntegrated() {
        this.step = 2;
    }

    public void markIntegrated() {
        this.step = 3;
    }

    public List getSteps() {
        ArrayList arrayList = new ArrayList();
        // Without a remote the list has three steps and uses verify in place of push; step numbers
        // stay 2 to 4.
        if (this.hasRemote) {
            arrayList.add(new Step(this.getStepStatus(1), "Fetch"));
        }
        arrayList.add(new Step(this.getStepStatus(2), "Integrate remote"));
        arrayList.add(new Step(this.getStepStatus(3), "Integrate " + this.name));
        if (this.hasRemote) {
            arrayList.add(new Step(this.getStepStatus(4), "Push branch"));
        } else {
            arrayList.add(new Step(this.getStepStatus(4), "Verify branch"));
        }
        return arrayList;
    }

    /**
     * A step is done once the counter reaches its number and current when the counter is one below
     * it. Example: after markRemoteIntegrated the counter is 2, so steps 1 and 2 are done, step 3
     * is current and step 4 is pending.
     */
    private StepState getStepStatus(int n) {
        if (this.step >= n) {
            return StepState.done;
        }
        if (this.step == n - 1) {
            return StepState.current;
        }
        return StepState.pending;
    }
}
