/*
 * Supplies "Merging failed with conflicts." for exit code 1 when the inherited handler gives no
 * failure message; other codes keep the inherited result.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class MergeResultHandler extends GitMessageHandler {

 MergeResultHandler(MergeCommand owner, OutputListener messageSink, @Nullable ProgressTracker outputSink) {
  super(messageSink, outputSink);
 }




 @Nullable
 @Override
 public String getFailureMessage(final int exitCode) {
  final String message = super.getFailureMessage(exitCode);
  if (message != null) {
   return message;
  }

  if (exitCode == 1) {
   return "Merging failed with conflicts.";
  }
  return null;
 }
}
