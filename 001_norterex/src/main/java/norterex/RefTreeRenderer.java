/*
 * Paints each node of the refs tree with a type-specific icon, depth-based indentation and styled
 * text, and supplies its plain and tooltip text. Colors come from the constructor.
 * RefTreePanel.updateRefs assigns filter and highlights before each rebuild, and the owner's
 * sortOrder is read while painting. The truncated field links paintText to fillCell, which emits
 * split prefix/name text only after the last painted leaf did not fit.
 */
package norterex;

import com.miratra.norterex.R;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefTreeRenderer extends AbstractGraphComparator {
  private final Color borderColor;
  private final Color dimmedColor;
  private final Composite parent;
  /**
   * Holds the state of the most recently painted leaf; fillCell reads it for every cell.
   */
  private boolean truncated;

  PullRequestScope highlights;
  RefSnapshot filter;
  final RefTreePanel owner;

  public RefTreeRenderer(RefTreePanel owner, @NotNull ConnectorColors connectorColors, @NotNull Color borderColor, @NotNull Color dimmedColor, @NotNull Composite parent) {
    super(connectorColors);
    this.owner = owner;
    this.borderColor = borderColor;
    this.dimmedColor = dimmedColor;
    this.parent = parent;
  }

  @Nullable
  @Override
  protected PaintableImage getIcon(@NotNull Object treeNode) {
    int dpiFactor = WidgetUtils.getDpiFactorOf(this.parent);
    if (treeNode instanceof RefLeafNode) {
      ReferenceItem item = ((RefLeafNode) treeNode).ref;
      CommitRef3 ref = item.getRef();
      // highlights is dereferenced whenever filter is non-null; updateRefs assigns both together.
      // Highlighted refs get a hashed branch color, and all others get the border color.
      Color color = filter != null && highlights.getNames().contains(item.getRef()) ? BranchColorAssigner.hashColor(ref, graphSettings) : borderColor;
      return wrapPainter(new RoundedBadgePainter(ref.isTag(), color, dimmedColor, dpiFactor), item, dpiFactor, parent.getDisplay());
    }
    if (treeNode instanceof NamedGroupNode) {
      return new RoundedBoxPainter(this.borderColor, dpiFactor);
    }
    if (treeNode instanceof RemoteNode) {
      return new PolygonIcon(borderColor, dpiFactor);
    }
    // Group nodes have no icon. Any node type not handled here throws BugException.
    if (treeNode instanceof RefGroupNode) {
      return null;
    }
    throw new BugException();
  }

  @Override
  protected int getPadding(@NotNull Object treeNode) {
    int dpiFactor = WidgetUtils.getDpiFactorOf(this.parent);
    int graphWidth = new SizedGraphic(dpiFactor).width;
    // indented by one graphic width per tree level
    int imageWidth = super.getPadding(treeNode) + graphWidth * ((RefTreeNode) treeNode).depth;
    return imageWidth;
  }

  @Override
  protected void prepareLayout(@NotNull Object treeNode, @NotNull TextLayout textLayout, @NotNull Event event) {
    event.width = 50;
  }

  @Override
  protected void paintText(@NotNull Object treeNode, int x, int y, int width, int maxWidth, @NotNull TextLayout textLayout, @NotNull GC gc, @NotNull Event paintEvent) {
    if (treeNode instanceof RefLeafNode) {
      ReferenceItem refItem = ((RefLeafNode) treeNode).ref;
      boolean isPullRequest = refItem instanceof PullRequestReview;
      boolean targeted = PullRequestReviewBase.isActionable(refItem);
      boolean priority = isPullRequest && targeted;
      String parentPath = "";
      String shortRefName = RefFilter.refName(refItem);
      // 47 is the character code of '/'. For "feature/x/login", date order shows the prefix
      // "feature/x/" before "login", while the tree shows only "login". A slash at index 0 is
      // never split.
      int slashIdx = shortRefName.lastIndexOf(47);
      if (slashIdx > 0) {
        // the flat date-sorted list shows the path prefix, the tree only the last segment
        if (owner.sortOrder == SortOrder.BY_DATE) {
          parentPath = shortRefName.substring(0, slashIdx + 1);
        }
        shortRefName = shortRefName.substring(slashIdx + 1);
      }
      StyledTextBuilder builder = new StyledTextBuilder();
      appendRefName(builder, priority, parentPath, shortRefName);
      RefLabelRenderer.appendWorktreeMark(builder, refItem);
      applyStyles(builder, textLayout, paintEvent);
      int requiredWidth = centerVertically(maxWidth, textLayout);
      boolean needsCustomPaint = WidgetUtils.needsCustomPaint(paintEvent);
      boolean fitsInAvailableSpace = requiredWidth <= width;
      // Set only when the text doesn't fit and no custom paint is needed; fillCell reads it
      // afterwards.
      truncated = !needsCustomPaint && !fitsInAvailableSpace;
      // The full layout is drawn unless a prefix exists and overflows without custom paint. In
      // that case prefix and name are built separately and handed to paintSplit.
      if (parentPath.isEmpty() || needsCustomPaint || fitsInAvailableSpace) {
        textLayout.draw(gc, x, y);
      }
      else {
        StyledTextBuilder prefixBuilder = new StyledTextBuilder();
        prefixBuilder.setBold(priority);
        prefixBuilder.setValue(parentPath, R.INFO);
        StyledTextBuilder nameBuilder = new StyledTextBuilder();
        nameBuilder.setBold(priority);
        nameBuilder.getLogger(shortRefName);
        RefLabelRenderer.appendWorktreeMark(nameBuilder, refItem);
        paintSplit(prefixBuilder, nameBuilder, x, width, textLayout, paintEvent);
      }
    }
    else if (treeNode instanceof RemoteNode) {
      StyledTextBuilder builder = new StyledTextBuilder();
      builder.setPath(((RemoteNode) treeNode).remote.getRemoteName());
      applyStyles(builder, textLayout, paintEvent);
      textLayout.draw(paintEvent.gc, x, paintEvent.y);
    }
    else if (treeNode instanceof RefGroupNode) {
      StyledTextBuilder builder = new StyledTextBuilder();
      // Group labels end in "/" and are drawn in gray.
      builder.setValue(((RefGroupNode) treeNode).group.getName() + "/", new ColorValue(Colors.GRAY));
      applyStyles(builder, textLayout, paintEvent);
      textLayout.draw(paintEvent.gc, x, paintEvent.y);
    }
    else if (treeNode instanceof NamedGroupNode) {
      StyledTextBuilder builder = new StyledTextBuilder();
      builder.setPath(((NamedGroupNode) treeNode).name);
      applyStyles(builder, textLayout, paintEvent);
      textLayout.draw(paintEvent.gc, x, paintEvent.y);
    }
  }

  @NotNull
  public String getText(@NotNull Object treeNode) {
    if (treeNode instanceof RefLeafNode) {
      ReferenceItem refItem = ((RefLeafNode) treeNode).ref;
      String refName = RefFilter.refName(refItem);
      return refName;
    }
    // Every non-leaf node returns "?".
    return "?";
  }

  public void fillCell(@NotNull Object cell, int width, @NotNull StyledTextSink rowDecorator) {
    // Unlike paintText, the split here does not depend on sort order. With no slash, lastIndexOf
    // returns -1, so the prefix is empty and substring(0) keeps the whole name. "origin/main"
    // becomes "origin/" plus "main".
    if (truncated && cell instanceof RefLeafNode) {
      ReferenceItem item = ((RefLeafNode) cell).ref;
      boolean isReview = item instanceof PullRequestReview;
      boolean isTarget = PullRequestReviewBase.isActionable(item);
      boolean bold = isReview && isTarget;
      String refName = RefFilter.refName(item);
      int slashIndex = refName.lastIndexOf("/");
      String parentPath = slashIndex > 0 ? refName.substring(0, slashIndex + 1) : "";
      refName = refName.substring(slashIndex + 1);
      rowDecorator.setBold(bold);
      rowDecorator.setValue(parentPath, R.INFO);
      rowDecorator.getLogger(refName);
    }
  }

  private static void appendRefName(StyledTextBuilder builder, boolean bold, String parentPath, String refName) {
    builder.setBold(bold);
    builder.setValue(parentPath, R.INFO);
    builder.getLogger(refName);
  }

  public String getTooltipText(RefTreeNode cell) {
    if (cell instanceof RefLeafNode) {
      ReferenceItem item = ((RefLeafNode) cell).ref;
      StringBuilder builder = new StringBuilder();
      CommitRef3 actual = item.getRef();
      // Precedence is tag, then remote, then an actionable PullRequestReview shown as current
      // branch, then local. A tag that also has a remote is labelled "tag".
      if (actual.isTag()) {
        builder.append("tag ");
      }
      else if (actual.hasRemote()) {
        builder.append("remote branch ");
      }
      else if (item instanceof PullRequestReview && PullRequestReviewBase.isActionable(item)) {
        builder.append("current branch ");
      }
      else {
        builder.append("local branch ");
      }
      builder.append(actual.getName());
      return builder.toString();
    }
    return "?";
  }
}
