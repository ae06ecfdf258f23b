package norterex;

/**
 * A tab of a {@link TabModel}; the close actions only compare tabs by identity.
 */
public interface TabItem
{
}
