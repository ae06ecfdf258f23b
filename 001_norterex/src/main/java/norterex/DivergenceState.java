/*
 * The four relations one commit can have to another: equal, ahead, behind or diverged.
 */
package norterex;

public enum DivergenceState {
   equal,
   ahead,
   behind,
   diverged
}
