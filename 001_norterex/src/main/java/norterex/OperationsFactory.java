package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Used to provide a source of status changes.
 */
public interface OperationsFactory {

  /**
   * May return null, for example when no source applies to the repository, which may itself be
   * null.
   */
  @Nullable StatusSource createOperations(@Nullable RepositoryInfo repository);
}
