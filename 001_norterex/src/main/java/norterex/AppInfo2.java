/*
 * Supplies the application's display name and the About title built from it.
 */
package norterex;

public final class AppInfo2 {
    public static String getAboutTitle() {
        return "About " + getAppName();
    }

    public static String getAppName() {
        return "DeepGit";
    }
}
