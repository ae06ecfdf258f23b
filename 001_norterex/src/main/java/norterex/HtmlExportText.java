/*
 * Supplies the user-facing title, ellipsized, and the description for the export-as-HTML command.
 */
package norterex;

public class HtmlExportText {

  public static String getTitle() {
    return UiStrings.ellipsize("Export as HTML-File");
  }

  public static String getDescription() {
    return "Create a colored HTML-file. Can be also used for printing.";
  }

}
