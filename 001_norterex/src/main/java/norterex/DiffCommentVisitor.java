/*
 * Patch listener that finds the selected line of one file while a diff is parsed and asks its
 * DiffCommentAdder to place the comment there. Changed lines are matched directly on the chosen
 * side, while unchanged stretches are resolved through resolveCommentLocation using the shared
 * counters. Results go into slot 0 of the shared array, and once that is located, later lines
 * leave it alone.
 */
package norterex;

import java.io.IOException;
import java.util.Objects;

class DiffCommentVisitor implements PatchListener {
  final CommentAddResult[] results;
  final FsPath targetPath;
  final int targetLine;
  final boolean useOldSide;
  final IntCounter oldCounter;
  final IntCounter newCounter;
  final DiffCommentAdder adder;

  DiffCommentVisitor(DiffCommentAdder adder, CommentAddResult[] results, FsPath path, int targetLine, boolean useOldSide, IntCounter oldCounter, IntCounter newCounter) {
    this.adder = adder;
    this.results = results;
    this.targetPath = path;
    this.targetLine = targetLine;
    this.useOldSide = useOldSide;
    this.oldCounter = oldCounter;
    this.newCounter = newCounter;
  }
  
  @Override
  public void onCommonLines(FsPath path, int oldStart, int oldCount, int newStart, int newCount) throws IOException {
    if (!this.results[0].located && Objects.equals(this.targetPath, path)) {
      // oldStart and newStart act as upper bounds, so only lines between the last changed line and
      // the start of this common block map here.
      this.results[0] = this.adder.resolveCommentLocation(this.targetLine, this.useOldSide, this.oldCounter.getValue(), this.newCounter.getValue(), oldStart, newStart, this.results[0]);
    }
    
  }
  
  @Override
  public void onChangedLine(FsPath path, int lineNumber, int oldLine, int newLine, String lineText, PatchLineSide side) throws IOException {
    // Counters follow the target file only, so a line before its first hunk maps from line 0.
    if (Objects.equals(this.targetPath, path)) {
      this.oldCounter.setValue(oldLine);
      this.newCounter.setValue(newLine);
    }
    if (!this.results[0].located && Objects.equals(this.targetPath, path)) {
      if (this.useOldSide) {
        if (oldLine != this.targetLine) {
          return;
        }
      } else if (newLine != this.targetLine) {
        return;
      }

      try {
        // addCommentAt throws JsonCancelledException undeclared; this keeps the catch clause valid
        if (false) throw (JsonCancelledException) null;
        // lineNumber is the patch position passed on to addCommentAt, whose return decides whether
        // the location counts as modified.
        this.results[0] = new CommentAddResult(true, this.adder.addCommentAt(lineNumber, oldLine, newLine, side));
      } catch (JsonCancelledException e) {
        throw new IOException("Operation cancelled", e);
      }

      DiffCommentAdder.LOG.info("Comment added at patch position " + lineNumber);
    }
  }
}
