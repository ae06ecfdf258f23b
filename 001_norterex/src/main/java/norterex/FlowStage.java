/*
 * Names the three stages a flow state can offer through hasStage.
 */
package norterex;

public enum FlowStage {
    start("start"),
    integrate("integrate"),
    finish("finish");

    private final String label;

    private FlowStage(String label) {
        this.label = label;
    }
}
