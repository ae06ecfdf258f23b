package norterex;

public interface ThrowingFunction {

  /**
   * Unlike java.util.function.Function, apply may throw GitStateException.
   */
  Object apply(Object o) throws GitStateException;
}
