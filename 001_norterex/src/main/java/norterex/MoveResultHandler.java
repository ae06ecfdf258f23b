/*
 * Turns git's "fatal: not under version control, source=" error into plain output without the
 * "fatal: " prefix, and passes every other error line on unchanged; MoveCommand runs git mv with
 * it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MoveResultHandler extends GitMessageHandler {
 MoveResultHandler(final MoveCommand owner, final OutputListener messageSink, @Nullable final ProgressTracker outputSink, final boolean combineErr) {
  super(messageSink, outputSink, combineErr);
 }




 @Override
 public void printError(@NotNull final String s) {
  if (s.startsWith("fatal: not under version control, source=")) {
 super.printOutput(s.substring("fatal: ".length()));
  }
  else {
 super.printError(s);
  }
 }
}
