package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands every pattern unchanged to the wrapped factory.
 */
public final class ForwardingPatternFactory extends AbstractPatternFactory {
   /**
    * Nothing is overridden here, so the base class handles every call.
    */
   public ForwardingPatternFactory(@NotNull PatternFactory delegate) {
      super(delegate);
   }
}
