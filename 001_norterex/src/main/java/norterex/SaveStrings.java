/*
 * Supplies fixed English texts for the save UI; getErrorDetails puts the exception message under a
 * Details header and a blank line, and yields null as text when the message is null.
 */
package norterex;

import java.io.IOException;

public class SaveStrings {
    public static String getSaveName() {
        return "Save";
    }

    public static String getSaveTitle() {
        return "Save";
    }

    public static String getSaveDescription() {
        return "Save file modifications.";
    }

    public static String getSaveButton() {
        return "Save";
    }

    public static String getSaveErrorMessage() {
        return "Could not save file.";
    }

    public static String getErrorDetails(IOException ioe) {
        return "Details:\n\n" + ioe.getMessage();
    }
}
