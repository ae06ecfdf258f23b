/*
 * Timestamp precision levels; the level in effect is chosen once, when the class loads.
 */
package norterex;

public enum TimestampPrecision {
    nanos("nanos"), micros("micros"), millis("millis"), seconds("seconds");

    public static final TimestampPrecision CONFIGURED;
    private final String label;

    TimestampPrecision(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    static {
        // Reads the system property status.timestampPrecision with seconds as the default.
        // Matching is exact and case-sensitive, so "millis" selects millis, while "MILLIS" or any
        // unknown value leaves seconds.
        TimestampPrecision defaultValue = seconds;
        String configured = SystemProperties.getString("status.timestampPrecision", defaultValue.label);
        TimestampPrecision precision = defaultValue;
        for (TimestampPrecision p : values()) {
            if (p.label.equals(configured)) {
                precision = p;
            }
        }
        CONFIGURED = precision;
    }
}
