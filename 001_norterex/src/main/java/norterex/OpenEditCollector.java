/*
 * Keeps only the open and edit verbs, ignoring case, from those ShellCommandFinder finds for a
 * path. Each collected command becomes a WindowsOpenAction added to the provider's shared result
 * list.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

class OpenEditCollector
  extends ShellCommandFinder {
  final List results;
  final OpenActionProvider owner;

  OpenEditCollector(OpenActionProvider actionProvider, Path path, List resultList) {
    super(path);
    this.owner = actionProvider;
    this.results = resultList;
  }

  @Override
  protected boolean acceptsVerb(String verb) {
    return verb.equalsIgnoreCase("open") || verb.equalsIgnoreCase("edit");
  }

  @Override
  @org.jetbrains.annotations.Nullable
  protected String resolveKeyCommand(String verb) {
    // Maps the verb to its display label, and gives null for any verb other than open or edit.
    if (verb.equalsIgnoreCase("open")) {
      return "Open";
    }
    if (verb.equalsIgnoreCase("edit")) {
      return "Edit";
    }
    return null;
  }

  @Override
  protected void addCommand(String verb, String status, List collected) {
    results.add(new WindowsOpenAction(this, verb, collected, status));
  }
}
