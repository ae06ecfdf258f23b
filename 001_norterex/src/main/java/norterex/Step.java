/*
 * Immutable pair of a step's label and its StepState; the dialog's steps panel reads both to draw
 * each entry.
 */
package norterex;

public final class Step {
    private final StepState state;
    private final String text;

    Step(StepState state, String text) {
        this.state = state;
        this.text = text;
    }

    public StepState getState() {
        return this.state;
    }

    public String getText() {
        return this.text;
    }
}
