/*
 * Reports, for a pair of positions, whether they form an insertion, deletion or change, plus both
 * side counts.
 */
package norterex;

public interface EditQuery {
    boolean isInsertion(int index, int index2);

    boolean isDeletion(int index1, int index2);

    boolean isChange(int index1, int index2);

    int getLeftCount();

    int getRightCount();

}
