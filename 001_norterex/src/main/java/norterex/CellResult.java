/*
 * Mutable holder for one cell's score and direction bits, reused across cells.
 */
package norterex;

public class CellResult {
    public int score;
    public byte direction;
}
