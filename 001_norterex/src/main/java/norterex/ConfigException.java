/*
 * Checked exception for configuration errors, with an optional wrapped cause.
 */
package norterex;

/**
 * Configuration exception
 */
public class ConfigException extends Exception
{
    public ConfigException()
    {
    }

    public ConfigException(Exception ex)
    {
        super(ex);
    }
}
