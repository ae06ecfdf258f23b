/*
 * Holds the three-way merge icons in static fields, filled once by loadImages from the display
 * dispatcher and read through getters.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class ThreeWayMergeImages
{
    private static Image previousIcon;
    private static Image nextIcon;
    private static Image solverIcon;
    private static Image solverBaseIcon;
    private static Image allLayoutIcon;
    private static Image leftRightAboveMergeIcon;
    private static Image leftMergeIcon;
    private static Image mergeRightIcon;

    public static void loadImages()
    {
        // loadImages may run only once; a null allLayoutIcon marks the icons as not loaded yet.
        Assertions.assertTrue(allLayoutIcon == null);

        nextIcon = loadImage("conflict-next");
        previousIcon = loadImage("conflict-previous");

        solverIcon = loadImage("conflict-solver");
        solverBaseIcon = loadImage("conflict-solver-base");

        allLayoutIcon = loadImage("mergelayout-all");
        leftRightAboveMergeIcon = loadImage("mergelayout-left-right-above-merge");
        leftMergeIcon = loadImage("mergelayout-left-merge");
        mergeRightIcon = loadImage("mergelayout-merge-right");
    }

    /**
     * Each getter returns null until loadImages has run.
     */
    public static Image getAllLayoutIcon()
    {
        return allLayoutIcon;
    }

    public static Image getLeftRightAboveMergeIcon()
    {
        return leftRightAboveMergeIcon;
    }

    public static Image getLeftMergeIcon()
    {
        return leftMergeIcon;
    }

    public static Image getMergeRightIcon()
    {
        return mergeRightIcon;
    }

    public static Image getNextIcon()
    {
        return nextIcon;
    }

    public static Image getPreviousIcon()
    {
        return previousIcon;
    }

    public static Image getSolverIcon()
    {
        return solverIcon;
    }

    public static Image getSolverBaseIcon()
    {
        return solverBaseIcon;
    }

    /**
     * Names are prefixed with the folder path, so "conflict-next" becomes
     * "/images/threewaymerge/conflict-next".
     */
    private static Image loadImage(String name)
    {
        return DisplayManager.getDispatcher().getImage("/images/threewaymerge/" + name);
    }
}
