/*
 * Supplies the fix-case title, both plain and in ellipsized form.
 */
package norterex;

public class FixCaseChangeTitles
{
  public static String getTitle()
  {
    return "Fix Case-Change";
  }

  public static String getLocalizedTitle()
  {
    return UiStrings.ellipsize( getTitle() );
  }
}
