/*
 * Renders and sorts table rows for file items that have a tree path and may carry rename or
 * case-change details. Subclasses supply the displayed path, icon, group comparison, rename info
 * and decoration. The untyped overrides at the end cast each Object to T and forward to the typed
 * methods. A settings listener keeps sortByPath, the chosen HighlightRenderer and showHighlight in
 * step with FileListSettings, and redraws the table on every change. paintCell sets dirty when the
 * last painted cell did not fit, and drawRow writes details to a sink only while that flag is set.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class CommitTableRenderer<T extends FileItem> extends TextCellRenderer {

  public static final SortSpec EMPTY_VALUE = new SortSpec("", false);

  /**
   * Shared by every renderer instance; HighlightRenderer.checkText reads it to choose between
   * plain text and a diff of old and new names.
   */
  static final BooleanProperty highlightRenamedOption = new RenamedFilesHighlightOption();

  private boolean sortByPath;
  private HighlightRenderer renderer;
  private boolean showHighlight;
  private boolean dirty;

  protected abstract FsPath getPrimary(@NotNull T item);

  protected abstract PaintableImage getGraphic(@NotNull T item);

  /**
   * Consulted only while showHighlight is on, and a non-zero result decides the order before any
   * path is compared.
   */
  protected abstract int compareKeys(@NotNull T item, @NotNull T other, boolean state);

  @Nullable
  protected abstract RenameInfo getSecondary(@NotNull T item);

  @Nullable
  protected abstract Pair getDecoration(@NotNull T item);

  /**
   * setSortByPath must run here so that renderer is non-null before the first paint or drawRow.
   */
  protected CommitTableRenderer(FileListSettings settings, ControlState table) {
    super("");
    this.setSortByPath(settings.isSortByName());
    this.showHighlight = settings.isGroupByState();
    settings.addChangeListener(() -> {
      this.setSortByPath(settings.isSortByName());
      this.showHighlight = settings.isGroupByState();
      table.redraw();
    });
  }

  /**
   * Orders by group first, then by tree path: name before parent when sortByPath is set, otherwise
   * parent before name. For a/z.txt and b/a.txt, name order compares a.txt with z.txt first, while
   * parent order compares folders a and b and looks at names only when the folders are equal.
   */
  public final int compareByKey(@NotNull T a, @NotNull T b, boolean state) {
    if (this.showHighlight) {
      int group = this.compareKeys(a, b, state);
      if (group != 0) {
        return group;
      }
    }

    FsPath path1 = a.getTreeRef();
    FsPath path2 = b.getTreeRef();
    return this.sortByPath ? this.compareByPath(path1, path2) : this.compareByParent(path1, path2);
  }

  protected void paintText(@NotNull T a, int index, int offset, int width, int depth, @NotNull TextLayout layout, @NotNull GC gc, @NotNull Event event) {
    // With width 200 and measureWidth returning 30, freeSpace is 170; the base measureWidth
    // returns 0, so by default the whole width is free.
    int freeSpace = width - this.measureWidth(a, index, offset, width, depth, gc, event.display);
    this.paintCell(a, index, freeSpace, depth, layout, event);
  }

  /**
   * dirty is set by whichever cell paintCell handled last, so details are written only after a
   * cut-off paint.
   */
  public void drawRow(@NotNull T a, int state, @NotNull StyledTextSink buffer) {
    if (this.dirty) {
      FsPath path = a.getTreeRef();
      RenameInfo rename = this.getSecondary(a);
      this.renderer.drawDetails(path, rename != null ? rename.getOldPath() : null, buffer);
    }
  }

  @NotNull
  public final String getText(@NotNull T a) {
    return a.getTreeRef().getRelativeName();
  }

  /**
   * Hook for subclasses to reserve horizontal space; the base reserves none.
   */
  protected int measureWidth(@NotNull T a, int index, int offset, int width, int depth, GC gc, Display display) {
    return 0;
  }

  private void paintCell(@NotNull T a, int x, int freeSpace, int depth, @NotNull TextLayout layout, @NotNull Event event) {
    FsPath path = this.getPrimary(a);
    RenameInfo rename = this.getSecondary(a);
    FsPath oldPath = rename != null ? rename.getOldPath() : null;
    Pair decoration = this.getDecoration(a);
    // The decoration's first element serves as the old path only when there is no rename info.
    if (oldPath == null && decoration != null) {
      oldPath = (FsPath)decoration.first;
    }

    // The decoration's second element is the change kind; without a decoration the kind is none.
    PathChangeKind kind = decoration != null ? (PathChangeKind)decoration.second : PathChangeKind.none;
    int width = this.layoutRow(path, oldPath, kind, depth, layout, event);
    // If the laid-out text fits, it is drawn as is; otherwise the renderer draws a version limited
    // to freeSpace. In both cases x is the index value that paintText passed in.
    if (width <= freeSpace) {
      layout.draw(event.gc, x, event.y);
      this.dirty = false;
    } else {
      this.dirty = true;
      this.renderer.drawCell(path, oldPath, x, event.y, freeSpace, layout, event.gc, (Control)event.widget);
    }
  }

  /**
   * Builds styled text from the renderer's path details, adds a grey note for case-only renames or
   * case-duplicate Index entries, and applies the styles to layout. The value from
   * centerVertically is what paintCell compares with freeSpace.
   */
  private int layoutRow(FsPath path, @Nullable FsPath oldPath, @NotNull PathChangeKind kind, int height, TextLayout layout, @NotNull Event event) {
    StyledTextBuilder text = new StyledTextBuilder();
    this.renderer.drawDetails(path, oldPath, text);
    if (kind == PathChangeKind.changed) {
      text.setValue(" (no true rename but case-change only)", new ColorValue("table.auxiliary.foregroundLight"));
    } else if (kind == PathChangeKind.duplicate) {
      text.setValue(" (duplicate file in Index which differs only in case)", new ColorValue("table.auxiliary.foregroundLight"));
    }

    this.applyStyles(text, layout, event);
    return centerVertically(height, layout);
  }

  private int compareByPath(FsPath a, FsPath b) {
    int name = Comparators.naturalCompare(a.getName(), b.getName());
    // requireParent is used for both paths, so every compared path is expected to have a parent.
    return name == 0 ? FsPathComparator.hierarchy.compare(a.requireParent(), b.requireParent()) : name;
  }

  private int compareByParent(FsPath a, FsPath b) {
    int name = FsPathComparator.hierarchy.compare(a.requireParent(), b.requireParent());
    return name == 0 ? Comparators.naturalCompare(a.getName(), b.getName()) : name;
  }

  /**
   * The renderer follows the sort mode: RatioSplitRenderer for path sort and HalfSplitRenderer
   * otherwise. Setting the field directly would leave the two out of step.
   */
  private void setSortByPath(boolean sortByPath) {
    this.sortByPath = sortByPath;
    this.renderer = sortByPath ? new RatioSplitRenderer() : new HalfSplitRenderer();
  }

  @Override
  protected PaintableImage getIcon(@NotNull Object a) {
    // The unchecked cast erases to FileItem, so an object that is not a FileItem fails with
    // ClassCastException.
    return this.getGraphic((T)a);
  }

  @Override
  protected void paintText(@NotNull Object a, int index, int offset, int width, int depth, @NotNull TextLayout layout, @NotNull GC gc, @NotNull Event event) {
    this.paintText((T)a, index, offset, width, depth, layout, gc, event);
  }

  @Override
  public void fillCell(@NotNull Object a, int state, @NotNull StyledTextSink buffer) {
    this.drawRow((T)a, state, buffer);
  }

  @Override
  public int compare(@NotNull Object a, @NotNull Object b, boolean state) {
    return this.compareByKey((T)a, (T)b, state);
  }

  @Override
  @NotNull
  public String getText(@NotNull Object a) {
    return this.getText((T)a);
  }
}
