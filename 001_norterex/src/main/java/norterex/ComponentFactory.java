package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for a component with content.
 */
public interface ComponentFactory {

  /**
   * Component for an input object.
   */
  @NotNull
  Object createComponent(@NotNull Object input);

}
