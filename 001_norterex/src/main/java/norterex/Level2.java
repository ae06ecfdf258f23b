package norterex;

/**
 * toString gives the lower-case label.
 */
public enum Level2 {
    low("low"),
    high("high");

    private final String label;

    Level2(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
