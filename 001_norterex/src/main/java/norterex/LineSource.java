package norterex;

/**
 * Supplies line arrays for both sides and maps diff indices onto them.
 */
public interface LineSource {
    String[] getFirstLines();

    String[] getSecondLines();

    int mapFirstIndex(int index);

    int mapSecondIndex(int index);

}
