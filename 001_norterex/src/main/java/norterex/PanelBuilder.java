/*
 * Wraps a Toolbar and fills it from a ToolbarModel or a PanelContent, each time through a fresh
 * ItemAppender, then requests a layout. Builders from ofShell and ofCompositeDeferred are
 * deferred, which lets ItemAppender add stretching separators. addItem and build also pass that
 * flag as the appender's alwaysAdd value.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class PanelBuilder {

  @NotNull
  public static PanelBuilder ofComposite(@NotNull Composite parent) {
    return new PanelBuilder(new Toolbar(parent, false, true, true), false);
  }

  @NotNull
  public static PanelBuilder ofCompositeDeferred(@NotNull Composite parent) {
    return new PanelBuilder(new Toolbar(parent, false, true, true), true);
  }

  @NotNull
  public static PanelBuilder ofShell(@NotNull Shell parent) {
    final Toolbar toolbar = new Toolbar(parent, true, true, true);
    ThemeUtils.setSkinClass("shell", toolbar);
    return new PanelBuilder(toolbar, true);
  }

  @NotNull
  public static Control buildInShell(@NotNull ToolbarModel model, @NotNull ActionRegistry registry, @NotNull Shell parent) {
    PanelBuilder builder = PanelBuilder.ofShell(parent);
    builder.addItem(model, registry);
    return builder.container;
  }

  /**
   * Adds the actions straight to a new Toolbar, bypassing ItemAppender, so no text-less filtering
   * or separator handling applies; it returns the toolbar, not a builder.
   */
  @NotNull
  public static Control ofItems(@NotNull Composite parent, @NotNull Action... actions) {
    Toolbar toolbar = new Toolbar(parent, false, false, true);
    for (Action action: actions) {
      toolbar.addAction(action);
    }
    return toolbar;
  }

  /**
   * Holds the same value as deferred.
   */
  private final boolean deferredFlag;
  final Toolbar container;
  final boolean deferred;

  private PanelBuilder(Toolbar container, boolean deferred) {
    this.container = container;
    this.deferred = deferredFlag = deferred;
  }

  public Control getControl() {
    return container;
  }

  public void addItem(@NotNull ToolbarModel model, @NotNull ActionRegistry registry) {
    model.bindItemsTo(new ItemAppender(this, deferredFlag), registry);
    container.requestLayout();
  }

  public void build(@NotNull PanelContent panelContent) {
    panelContent.build(new ItemAppender(this, deferredFlag));
    container.requestLayout();
  }

  public void buildDeferred(@NotNull PanelContent panelContent) {
    buildWith(false, panelContent);
  }

  /**
   * The current items are disposed first, so each call replaces the content instead of appending
   * to it; buildDeferred calls this with alwaysAdd false.
   */
  public void buildWith(boolean alwaysAdd, @NotNull PanelContent panelContent) {
    container.disposeItems();
    panelContent.build(new ItemAppender(this, alwaysAdd));
    container.requestLayout();
  }

  public void addHandler(MenuFiller menuFiller) {
    addHandlerWith(menuFiller, false);
  }

  public void addHandlerWith(MenuFiller menuFiller, boolean alwaysAdd) {
    // On each menu-detect event on the toolbar, the popup built by menuFiller is shown at the
    // event's coordinates.
    container.addListener(SWT.MenuDetect, e -> PopupMenus.showMenuAtXYWithFlag(menuFiller, e.x, e.y, alwaysAdd, container));
  }

  /**
   * The consumer becomes the toolbar's size listener.
   */
  public void accept(Consumer consumer) {
    container.setSizeListener(consumer);
  }

  /**
   * The listener is called with each toolbar action after it has run.
   */
  public void onActionPerformed(Consumer<Action> listener) {
    container.actionListener = listener;
  }
}
