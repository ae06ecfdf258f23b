/*
 * Receives the two choices confirmed in the cherry-pick dialog and starts the pick.
 */
package norterex;

interface CherryPickCallback {
    void cherryPick(boolean commitAfter, boolean appendSha);
}
