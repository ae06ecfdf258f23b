/*
 * Table column for a rebase entry's normalized commit message. Plain text comes straight from the
 * entry. Rendered cells run the same message through MessageLinks.linkify, using a link processor
 * resolved from the owning dialog's repository status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MessageColumn extends TextColumnBase {

  private final RefResolver renderer = new RefResolver();

  final RewriteHistoryDialog owner;

  MessageColumn(RewriteHistoryDialog owner, String title) {
    super(title);

    this.owner = owner;
  }

  @Nullable
  protected String getMessage(@NotNull RebaseEntry data) {
    return data.getNormalizedMessage();
  }

  protected void renderMessage(@NotNull RebaseEntry data, @NotNull StyledTextSink builder) {
    // The link processor is resolved again for each rendered cell from the repository's current
    // status.
    LinkProcessor linkProcessor = renderer.resolve(owner.repository.getStatus());
    MessageLinks.linkify(data.getNormalizedMessage(), linkProcessor, builder);
  }

  @Override
  protected void fillText(@NotNull Object element, @NotNull StyledTextSink builder) {
    renderMessage((RebaseEntry) element, builder);
  }

  @Override
  @Nullable
  protected String toText(@NotNull Object element) {
    return getMessage((RebaseEntry) element);
  }
}
