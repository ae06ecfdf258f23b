package norterex;

/**
 * State of a review note in one ref of the review database, as listed by a note's added and
 * deleted refs.
 */
public interface RefStatus {
}
