package norterex;

/**
 * Format in which {@link Config#getAllValues} returns values.
 */
public enum ConfigFormat {
/**
 * Value shapes returned by getAllValues.
 */
git,
legacy,
}
