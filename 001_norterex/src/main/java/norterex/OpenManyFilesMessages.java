/*
 * Builds the texts for the many-files confirmation and refusal dialogs, inserting count and
 * operation verbatim; for example getManyFilesQuestion(5, "open") gives "Do you really want to
 * open 5 files at once?"
 */
package norterex;

public final class OpenManyFilesMessages {

    public static String getOpenLabel() {
        return "Open";
    }

    public static String getManyFilesQuestion(int count, String operation) {
        return "Do you really want to " + operation + " " + count + " files at once?";
    }

    public static String getManyFilesWarning(int count, String operation) {
        return "This warning occurs when you try to " + operation + " more than " + count + " files at once." +
          " You can change this limit in the Preferences.";
    }

    public static String getManyFilesTooMany(int count, String operation) {
        return "Can't " + operation + " more than " + count + " files at once.";
    }

    public static String getLimitNote() {
        return "This limit is to avoid exhaustive memory usage.";
    }

}
