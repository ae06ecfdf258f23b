package norterex;

/**
 * Invalid configuration exception
 */
public class InvalidConfigException extends ConfigException
{
}
