/*
 * Adapts AbstractDiffColorProvider to rows of ItemRef. Each Object-typed base hook casts the value
 * and forwards to an ItemRef-typed method that reads the row's TreeItemState. The match type comes
 * from the state's copy-detection selection, and changeMarked decides whether a selectable state
 * with no selection counts as modified. getCellColor keeps a non-null base color; otherwise it
 * uses the palette's head color for merge rows and its line color for all other rows.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class EntryTreeRenderer extends AbstractDiffColorProvider
{
  private final ColorPalette colors;
  /**
   * Read only by resolveMatchType; while it is false, a selectable entry with no selection gets no
   * change kind.
   */
  boolean changeMarked;

  protected EntryTreeRenderer(Composite parent, ColorPalette colors)
  {
    super(parent, colors);
    this.colors = colors;
  }

  @Override
  public @Nullable ItemRef getCellValue(int col, RowModel rows) {
	return (ItemRef)rows.getRow(col);
  }

  protected @Nullable ChangeKind getMatchType(ItemRef value) {
	return resolveMatchType(value);
  }

  protected @Nullable ChangeKind getNoMatch(ItemRef value) {
	return null;
  }

  protected @Nullable ChangeKind getNoMatchAlt(ItemRef value) {
	return null;
  }

  /**
   * Backs isIgnored: a state that isSorted counts as ignored.
   */
  protected boolean hasMatch(ItemRef value) {
	return value.getRef().isSorted();
  }

  @Override
  public @Nullable Color getCellColor(int pos, RowModel rows, boolean selected, boolean focus, boolean hover)
  {
    Color color = super.getCellColor(pos, rows, selected, focus, hover);
    // The row is fetched before the color check but is used only when the base class returns null.
    ItemRef value = (ItemRef)rows.getRow(pos);
    if (color!=null) {
		return color;
	}
    return (value!=null && value.getRef().isMerge()) ? colors.getHeadColor() : colors.getLineColor();
  }

  protected boolean isModified(ItemRef value) {
	TreeItemState entry = value.getRef();
	return (entry != null) && (entry.isVisible() || entry.isGrouped());
  }

  protected boolean isCreated(ItemRef value) {
	TreeItemState entry = value.getRef();
	return (entry != null) && (entry.isEnabled() || entry.isFlat());
  }

  protected @Nullable List getItemChildren(ItemRef value) {
	TreeItemState entry = value.getRef();
	return entry != null ? entry.getItems() : null;
  }

  /**
   * Maps the selection as follows. Null gives ChangeModified only for a selectable entry while
   * changeMarked is set. SIMILARITY and IN_PLACE map to their Match kinds. Any other value must be
   * CREATION, which assertTrue enforces.
   */
  final @Nullable ChangeKind resolveMatchType(ItemRef value)
{
    TreeItemState entry = value.getRef();
    CopyDetection res = entry.getSelection();
    if (res==null)
      return (entry.isSelectable() && changeMarked) ? ChangeKind.ChangeModified : null;
    if (res==CopyDetection.SIMILARITY) {
		return ChangeKind.MatchSimilarity;
	}
    if (res==CopyDetection.IN_PLACE) {
		return ChangeKind.MatchInPlace;
	}
    Assertions.assertTrue(res==CopyDetection.CREATION);
    return ChangeKind.MatchCreation;
  }

  @Override
  protected @Nullable List getChildren(Object value) {
	return getItemChildren((ItemRef)value);
  }

  @Override
  protected boolean hasRightType(Object value) {
	return isCreated((ItemRef)value);
  }

  @Override
  protected boolean hasLeftType(Object value) {
	return isModified((ItemRef)value);
  }

  @Override
  protected boolean isIgnored(Object value) {
	return hasMatch((ItemRef)value);
  }

  /**
   * getRightType and setCachedValue always yield null through getNoMatchAlt and getNoMatch; only
   * setDefault produces a match type.
   */
  @Override
  protected @Nullable ChangeKind getRightType(Object value) {
	return getNoMatchAlt((ItemRef)value);
  }

  @Override
  protected @Nullable ChangeKind setCachedValue(Object value) {
	return getNoMatch((ItemRef)value);
  }

  @Override
  protected @Nullable ChangeKind setDefault(Object value) {
	return getMatchType((ItemRef)value);
  }
}
