package norterex;

/**
 * Decides per value whether a diff line is ignored or pinned; begin runs first.
 */
public interface LineFilter {
    void begin(int countLines);

    boolean isIgnored(int id);

    boolean isPinned(int id);

}
