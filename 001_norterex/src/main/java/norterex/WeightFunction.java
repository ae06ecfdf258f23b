/*
 * Scores an aligned pair of hashed lines and supplies a fixed gap score.
 */
package norterex;

public interface WeightFunction {
    int weigh(HashedLine left, HashedLine right);
    int getGapWeight();
}
