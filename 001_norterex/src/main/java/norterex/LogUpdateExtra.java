package norterex;

/**
 * Marker interface for additional data of a {@link LogUpdateInput}.
 */
public interface LogUpdateExtra {
}
