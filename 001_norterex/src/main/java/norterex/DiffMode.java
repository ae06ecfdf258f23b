/*
 * Three fixed diff modes, each with an id passed to FieldConstants and a human-readable title for
 * display. The private constructor keeps these the only instances.
 */
package norterex;

public final class DiffMode extends FieldConstants
{
  public static final DiffMode INDEX_VS_WORKING_TREE = new DiffMode("working-tree-vs-index", "Index vs. Working Tree");
  public static final DiffMode HEAD_VS_WORKING_TREE = new DiffMode("working-tree-vs-head", "HEAD vs. Working Tree");
  public static final DiffMode HEAD_VS_INDEX = new DiffMode("index-vs-head", "HEAD vs. Index");
  private final String title;

  private DiffMode(String id, String title)
  {
    super(id);
    this.title = title;
  }

  public String getTitle()
  {
    return this.title;
  }
}
