package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Parses a rebase interactive todo file. */
public abstract class TodoLineParser {

 private final String commentPrefix;




 protected TodoLineParser(String commentPrefix) {
  this.commentPrefix = commentPrefix;
 }




 /**
  * Checks the given todo file for validity, excluding representational constraints like number of arguments etc.
  *
  * @param todoFile path to todo file
  * @return an error message, {@code ""} for noop, or {@code null}
  * @throws java.io.IOException
  */
 @Nullable
 public final String validate(Path todoFile) throws IOException {
  // Blank and comment lines are skipped; "noop" is noted but not validated.
  boolean hasNoopEntry = false;
  try (final BufferedReader reader = PathUtils.openReader(todoFile, true)) {
 String line = reader.readLine();
 while (line != null) {
    // each line is one commit including its log message
    if (line.startsWith(commentPrefix) || StringUtils.isBlank(line)) {
       line = reader.readLine();
       continue;
    }

    if ("noop".equals(line)) {
       hasNoopEntry = true;
       line = reader.readLine();
       continue;
    }

    final int firstSpace = line.indexOf(' ');
    // End of the second word; with no further space the word runs to the line end.
    int lastIndexOfSpace = line.indexOf(' ', firstSpace + 1);
    if (lastIndexOfSpace == -1) {
       lastIndexOfSpace = line.length();
    }

    // The action must be non-empty and the id at least 7 characters, so "pick abc1234" passes and
    // "pick abc" fails.
    if (firstSpace <= 0 || lastIndexOfSpace < firstSpace + 8) {
       return "Unexpected line: " + line;
    }

    final String firstWord = line.substring(0, firstSpace);
    final RebaseTodoCommand action;
    if (firstWord.equals("pick")) {
       action = RebaseTodoCommand.pick;
    }
    else if (firstWord.equals("fixup")) {
       action = RebaseTodoCommand.fixup;
    }
    else if (firstWord.equals("edit")) {
       action = RebaseTodoCommand.edit;
    }
    else {
       // other actions are not evaluated
       action = RebaseTodoCommand.other;
    }

    // The second word, such as the commit id, is checked by the subclass.
    final String lastWord = line.substring(firstSpace + 1, lastIndexOfSpace);
    final String errorMsg = processCommand(lastWord, action, line);
    if (errorMsg != null) {
       return errorMsg;
    }

    line = reader.readLine();
 }
  }

  // Returns "" only when a noop was seen and no line failed; null when all lines passed.
  return hasNoopEntry ? "" : null;
 }




 /**
  * Checks the given commit ID or branch name for validity.
  *
  * @param commitIdOrName commit ID or branch name to check
  * @param action         action of line
  * @param line           line of command
  * @return an error message, if detected
  */
 protected abstract String processCommand(@NotNull final String commitIdOrName, @NotNull final RebaseTodoCommand action, String line);
}
