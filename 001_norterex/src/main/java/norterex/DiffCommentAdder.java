/*
 * Places a review comment on a line of a commit's diff. addComment loads the diff against the
 * first parent, and a PatchReader feeds it to a DiffCommentVisitor. The visitor calls back into
 * addCommentAt for changed lines and into resolveCommentLocation for lines between hunks. Both
 * sides share a one-element result array and two counters, which the visitor keeps at the last
 * changed line seen in the target file.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiffCommentAdder {
  static final Logger2 LOG;
  public static final IntegerProperty MAX_DIFF_SIZE_PROPERTY = new MaxDiffSizeProperty();
  
  public abstract boolean addCommentAt(@Nullable Integer lineNumber, int oldLine, int newLine, PatchLineSide side) throws IOException;
  
  public void addComment(@NotNull Sha1Digest sha1Digest, @NotNull FsPath path, int pos, boolean isOld, @NotNull RepositoryClient repositoryClient) throws IOException, GitException {
    Repository6 repository = repositoryClient.openRepository();
    WorkTreeCommand createWorkTreeCommand = repositoryClient.createWorkTreeCommand();
    List<Sha1Digest> parentsOf = repository.getCommit(sha1Digest).getParents();
    byte[] body;
    try {
      // A root commit has no parents, so the diff is taken against null; a Cancellation from the
      // size-limited diff is reported as a too-large diff.
      body = createWorkTreeCommand.getDiff(sha1Digest, parentsOf.size() > 0 ? parentsOf.getFirst() : null, MAX_DIFF_SIZE_PROPERTY.getValue());
    } catch (Cancellation e) {
      throw new GitException("Diff is too large to be processed.");
    }
    
    CommentAddResult[] result = new CommentAddResult[]{new CommentAddResult(false, false)};
    IntCounter oldCount = new IntCounter(0);
    IntCounter newCount = new IntCounter(0);
    
    int particularLine = pos + 1;
    (new PatchReader(new DiffCommentVisitor(this, result, path, particularLine, isOld, oldCount, newCount))).parse(new ByteArrayInputStream(body));
    if (!result[0].located) {
      result[0] = this.resolveCommentLocation(particularLine, isOld, oldCount.getValue(), newCount.getValue(), Integer.MAX_VALUE, Integer.MAX_VALUE, result[0]);
    }
    
    if (!result[0].located) {
      throw new GitException("Can't add comment at selected location.", "Line number can't be located.");
    } else if (!result[0].modified) {
      throw new GitException("Can't add comment at selected location.", "Comments can only be added for modified lines.");
    }
  }
  
  // Maps a line lying in an unchanged stretch between hunks to the matching line on the other side.
  @NotNull
  final CommentAddResult resolveCommentLocation(int selectedLine, boolean isOld, int oldContextNumber, int newContextNumber, int oldNumber, int newNumber, @NotNull CommentAddResult result) throws IOException {
    // An earlier match is kept, so calls from the visitor after a hit change nothing.
    if (result.located) {
      return result;
    }
    
    try {
      // the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
      if (false) throw (JsonCancelledException) null;
      if (isOld) {
        if (selectedLine > oldContextNumber && selectedLine < oldNumber) {
          int newLine = newContextNumber + selectedLine - oldContextNumber;
          boolean modified = this.addCommentAt(null, selectedLine, newLine, PatchLineSide.COMMON);
          return new CommentAddResult(true, modified);
        }
      } else if (selectedLine > newContextNumber && selectedLine < newNumber) {
        int oldLine = oldContextNumber + selectedLine - newContextNumber;
        boolean modified = this.addCommentAt(null, oldLine, selectedLine, PatchLineSide.COMMON);
        return new CommentAddResult(true, modified);
      }
    } catch (JsonCancelledException e) {
      throw new IOException(e);
    }
    
    return result;
  }
  
  static {
    // Shares the command handler's logger, which DiffCommentVisitor also writes to.
    LOG = CommandHandler.LOG;
  }
}
