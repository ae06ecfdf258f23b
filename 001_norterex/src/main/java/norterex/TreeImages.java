package norterex;

/**
 * Images of the repositories tree of a hosting account: repositories, and groups with the look of
 * an enabled or a disabled tree.
 */
final class TreeImages {
    /**
     * Created once when the class loads and shared by every tree that uses them.
     */
    static final PaintableImage REPOSITORY = IconVariant.NORMAL.image(true, true);
    static final PaintableImage GROUP_ENABLED = IconVariant.NORMAL.image(true, false);
    static final PaintableImage GROUP_DISABLED = IconVariant.NORMAL.image(false, false);

    private TreeImages() {
    }
}
