/*
 * Two levels, low and high, each printing its lowercase label through toString.
 */
package norterex;

public enum ConfidenceLevel {
    low("low"),
    high("high");

    private final String label;

    ConfidenceLevel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
