/*
 * Provider exposing a change group, an image set and a path check.
 */
package norterex;

public interface ItemProvider {

    public ChangeGroup getSnapshot();

    public ImageSet getMode();

    public boolean accepts(RepoPaths paths);
}
