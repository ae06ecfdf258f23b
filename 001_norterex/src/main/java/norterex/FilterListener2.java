package norterex;

/**
 * setFiltering gets true from Reveal and false from Reset. reset follows a toggle change.
 */
public interface FilterListener2 {
    void setFiltering(boolean viaReveal);

    void reset();
}
