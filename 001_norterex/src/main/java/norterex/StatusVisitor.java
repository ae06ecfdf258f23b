/*
 * Callback interface that a status scan reports to, with one method for each kind of result plus
 * the cancellation check from Cancellable; NO_OP discards everything.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the entries produced by a status scan.
 */
public interface StatusVisitor extends Cancellable {

  public static final StatusVisitor NO_OP = new NullStatusVisitor();

  public void onEntryStatus(@NotNull DetailedStatus status);

  public void onFileChange(@NotNull PathStatus entry, @NotNull ChangeType renamePair);

  public void onContentState(@NotNull GitStatusEntry attributed);
}
