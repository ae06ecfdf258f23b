/*
 * Runs a file-opening action at once, after a confirmation, or not at all, depending on how many
 * files it affects.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

public final class OpenManyFilesWarning {
    private static final IntegerProperty maxFilesProp = new OpenManyFilesLimitProp();

    public static void confirmOpen(int fileCount, String title, String operation, Runnable runnable, ShellScope scope) {
        // The lowercased operation goes into the message texts while the original spelling becomes
        // the confirm button label.
        confirmOpenDetailed(fileCount, title, operation.toLowerCase(), operation, runnable, scope);
    }

    public static void confirmOpenDetailed(
      int fileCount,
      String title,
      String operation,
      String affirmLabel,
      Runnable action,
      ShellScope scope
    ) {
        // 99 is a hard cap matching the preference's maximum; above it a refusal is shown and the
        // action never runs.
        if (fileCount > 99) {
            MessageDialog2.warn(
              "sgOpenManyFilesTooMany",
              title,
              OpenManyFilesMessages.getManyFilesTooMany(99, operation),
              OpenManyFilesMessages.getLimitNote(),
              false,
              scope
            ).show(OptionHandler.NO_OP);
            return;
        }

        final int maxFiles = maxFilesProp.getValue();
        // Example with the default limit 3: 3 files run immediately, while 5 files open a
        // confirmation that runs the action through OpenManyFilesCallback.
        if (fileCount <= maxFiles) {
            action.run();
            return;
        }

        new OptionDialog(
          "sgOpenManyFiles",
          title,
          OpenManyFilesMessages.getManyFilesQuestion(fileCount, operation),
          OpenManyFilesMessages.getManyFilesWarning(maxFiles, operation),
          affirmLabel,
          false,
          scope
        ).setAffirmAction(new OpenManyFilesCallback(action));
    }

}
