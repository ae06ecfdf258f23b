package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the merge step that sends the comment text for a repository.
 */
public interface ApiCallFactory
{
   @NotNull
   MergeStep3 createApiCall(
           RepositoryId rid,
           @NotNull String text,
           @NotNull SourceSelection repository,
           @NotNull ServiceLocator context);
}
