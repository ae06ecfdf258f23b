/*
 * Builds the UI of the details tab. Inside a bordered panel it creates the owner's card shell and
 * its three cards, writing them straight into the controller's fields so the controller's
 * callbacks can switch between them. While the details and comparison panels are built, their
 * focusable controls are split into a primary set and an extra set, which are handed out only as
 * unmodifiable views.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class DetailsTab
  extends FocusGroupPanel
{
  /**
   * Insertion order is kept, so the primary set holds the details panel's first control and then
   * the comparison panel's.
   */
  private final Set controls = new LinkedHashSet();
  private final Set extraControls = new LinkedHashSet();
  final DetailsPanelController owner;
  
  DetailsTab(DetailsPanelController controller, String name, String title, FocusGroup group)
  {
    this.owner = controller;
    // The owner is stored before the superclass constructor runs, so it is already set if that
    // constructor calls overridden methods.
    super(name, title, group);
  }
  
  @Override
  @NotNull
  protected Control createControl(@NotNull Composite composite)
  {
    BorderedPanel panel = BorderedPanel.withBorder(composite);
    // The cards are created in this order, and the toolbar adds nothing to the focus sets; only
    // the details and message panels feed them.
    this.owner.shell = new CardPanel(panel.getBorderComposite());
    this.owner.topControl = createDetailsPanel(this.owner.shell);
    this.owner.middleControl = createMessagePanel(this.owner.shell);
    this.owner.bottomControl = createToolbar(this.owner.shell);
    
    // The tab's control is the content composite, not the card shell.
    Composite content = panel.getContentComposite();return content;
  }
  
  @Override
  protected Set getControls()
  {
    return Collections.unmodifiableSet(this.controls);
  }
  
  @Override
  protected Set getExtraControls()
  {
    return Collections.unmodifiableSet(this.extraControls);
  }
  
  private Control createToolbar(Composite composite)
  {
    return this.owner.toolbar.createControl(composite);
  }
  
  // The first focusable control goes into controls, the remaining ones into extraControls.
  private Control createDetailsPanel(Composite composite)
  {
    Composite panel = this.owner.details.createControl(composite);
    Iterator iterator = WidgetUtils.getFocusableControls(panel, true).iterator();
    // A panel with no focusable control fails this assertion instead of leaving the primary set
    // short.
    Assertions.assertTrue(iterator.hasNext());
    this.controls.add((Control)iterator.next());
    while (iterator.hasNext()) {
      this.extraControls.add((Control)iterator.next());
    }
    // The details panel is cleared right after it is created, so it starts out empty.
    this.owner.details.clear();
    return panel;
  }
  
  private Control createMessagePanel(Composite composite)
  {
    Composite panel = this.owner.messageView.createPanel(this.owner.taskRunner.getView(), composite);
    Iterator iterator = WidgetUtils.getFocusableControls(panel, true).iterator();
    Assertions.assertTrue(iterator.hasNext());
    this.controls.add((Control)iterator.next());
    while (iterator.hasNext()) {
      this.extraControls.add((Control)iterator.next());
    }
    this.owner.details.clear();
    return panel;
  }
}
