/*
 * Supplies fixed English titles for the committable-files and directory selection dialogs.
 */
package norterex;

public final class DialogTitles
{
    public static String selectCommittableFilesTitle()
    {
        return "Select Committable Files";
    }

    public static String selectDirectoryTitle()
    {
        return "Select Directory";
    }
}
