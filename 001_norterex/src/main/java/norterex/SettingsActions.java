package norterex;

/**
 * Action ids of the Settings menu that are not kept in ActionIds.
 */
public final class SettingsActions
{
  public static final ActionEvent GENERAL = ActionEvent.of("settingsGeneral");
}
