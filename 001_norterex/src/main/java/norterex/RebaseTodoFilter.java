/*
 * Forwards git rebase output to another listener. It consumes the step counter lines as progress
 * and drops one editor error that comes from the interactive rebase script.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RebaseTodoFilter extends ForwardingOutputListener {
  private final ProgressSink progressListener;
  private int totalSteps;

  RebaseTodoFilter(OutputListener listener, ProgressSink progressListener) {
    super(listener);
    this.progressListener = progressListener;
  }

  @Override
  public void printOutput(@NotNull String line) {
    if (this.parseProgress(line)) {
      return;
    }
    super.printOutput(line);
  }

  @Override
  public void printError(@NotNull String line) {
    // Only a line that both names the editor problem and mentions the irebase.sh script is
    // dropped; every other error line is forwarded.
    if (line.contains("here was a problem with the editor") && line.contains("irebase.sh")) {
      return;
    }
    super.printError(line);
  }

  // Parses lines like "Rebasing (3/10)" and reports them as progress
  private boolean parseProgress(String line) {
    String prefix = "Rebasing (";
    if (!line.startsWith("Rebasing (")) {
      return false;
    } else {
      int slashIndex = line.indexOf(47, "Rebasing (".length() + 1);
      if (slashIndex < 0) {
        return false;
      } else {
        int closeIndex = line.indexOf(41, slashIndex + 1);
        // The closing parenthesis must be the last character, so a line with text after the
        // counter is treated as ordinary output.
        if (closeIndex != line.length() - 1) {
          return false;
        } else {
          String currentText = line.substring("Rebasing (".length(), slashIndex);
          String totalText = line.substring(slashIndex + 1, closeIndex);

          try {
            int current = Integer.parseInt(currentText);
            int total = Integer.parseInt(totalText);
            if (current < 1) {
              return false;
            } else if (total < current) {
              return false;
            } else if (this.totalSteps > 0 && this.totalSteps != total) {
              return false;
            } else {
              this.totalSteps = total;
              // Progress is zero-based, so "Rebasing (3/10)" reports step 2 of 10.
              this.progressListener.setProgress(current - 1, total);
              return true;
            }
          } catch (NumberFormatException e) {
            LOG.warn("Could not parse line: " + line);
            return false;
          }
        }
      }
    }
  }
}
