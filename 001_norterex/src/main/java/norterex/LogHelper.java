package norterex;

// FIXME eliminate this, and fix calls to Log
public class LogHelper
{
  public static void reset()
  {
  }

  public static void log(String... args)
  {
  }
}
