/*
 * Declares a factory for text file support built from a task context and two flags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextFileSupportProvider
{
  @NotNull
  TextFileSupport createTextFileSupport(@NotNull TaskContext context, boolean useAttributeLineEndings, boolean preferGit);
}
