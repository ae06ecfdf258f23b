package norterex;

public interface ThrowingFunction {

  /**
   * Unlike java.util.function.Function, apply may throw InvalidRepositoryException3.
   */
  Object apply(Object o) throws InvalidRepositoryException3;
}
