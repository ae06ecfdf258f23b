/*
 * Names four build stages: the main build and the merges, each either in progress or finished.
 */
package norterex;

public enum BuildPhase {
    mainBuilding,
    mainFinished,
    mergesBuilding,
    mergesFinished;
}
