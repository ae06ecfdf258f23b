/*
 * Fixed display text and description for the preferences action.
 */
package norterex;

public final class PreferencesLabels
{
  public static String getName()
  {
    return "Preferences";
  }

  public static String getDescription()
  {
    return "Edit the preferences.";
  }
}
