package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Context of the external tools: variables, selected files and title.</p>
 */
public interface ToolContext {

  /**
   * <p>Empty instance.</p>
   */
  ToolContext EMPTY = new EmptyToolContext();

  /**
   * @return variables, not <tt>null</tt>
   */
  @NotNull
  Map getVariables();

  /**
   * @return selected files, not <tt>null</tt>
   */
  @NotNull
  Collection getSelectedFiles();

  /**
   * @return title, or <tt>null</tt>
   */
  @Nullable
  String getTitle();
}
