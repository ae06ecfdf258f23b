package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Text of a log row: the commit's subject with the issue links of the graph currently shown; the
 * working tree row shows its summary, such as "Index (1 changed), merging".
 */
final class LogLinkHandler implements TextItemHost {
  private final CommitGraphController owner;
  private final RefResolver parser;

  LogLinkHandler(@NotNull CommitGraphController owner, @NotNull RefResolver parser) {
    this.owner = owner;
    this.parser = parser;
  }

  @Override
  public void collectText(@NotNull Object obj, boolean selected, @NotNull StyledTextSink sink) {
    if (!(obj instanceof CommitNode)) {
      return;
    }

    CommitNode node = (CommitNode)obj;
    if (node.getLabelSource() != null) {
      sink.getLogger(node.getLabelText());
      return;
    }
    // Without a graph there are no issue link settings, so the message is written without links.
    CommitGraph graph = this.owner.selection;
    IssueLinkResult issueLinks = graph != null ? graph.getStatusProvider() : IssueLinkResult.none();
    CommitGraphController.writeMessage(node.getInfo(), issueLinks, this.parser, sink);
  }

  @Override
  public boolean isMirrored() {
    return false;
  }
}
