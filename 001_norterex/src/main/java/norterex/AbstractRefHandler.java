/*
 * Abstract base for handlers that process an optional list against a required navigator and can be
 * reset.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRefHandler {

  protected AbstractRefHandler() {
  }

  public abstract void process(@Nullable List refs,
      @NotNull TreeNavigator refNode);

  public abstract void reset();
}
