/*
 * Collects the controls of a dialog's button row and lays them out once. Every add method creates
 * its widget in one lazily made child panel of the parent. It then files the widget in a per-kind
 * list: OTHER holds check boxes, labels, links and factory components, while the single main
 * component is kept apart. buildPanel or buildAlternatePanel then hands those lists to a
 * ButtonRowLayout subclass, which reads the package-visible fields directly to order the groups,
 * place them and set the tab order. At least one add call must come before building, because
 * layoutPanel requires the child panel to exist.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public final class ButtonPanel {
    private static final BooleanProperty rightAlignedProp = new RightAlignedButtonsProp();
    /**
     * Static, so it is shared by every panel and filled on the first useRightAlignment call; the
     * first panel's display decides the alignment for all later ones.
     */
    private static Boolean cachedRightAligned;

    public static boolean isRightAligned(Display display) {
        return display.getDismissalAlignment() == SWT.RIGHT;
    }

    private final Composite parent;

    Composite buttonsComposite;

     /**
      * Each list stays null until a control of its kind is added, and the layouts skip a null
      * list, so null simply means an empty group.
      */
     List otherControls;
     List affirmationControls;
     List cancelControls;
     List dangerousControls;

     /**
      * Set at most once by addMainComponent; it is in no kind list and is not put in the tab list
      * that finishLayout sets.
      */
     Control mainControl;

    public ButtonPanel(final @NotNull Composite parent) {
        this.parent = parent;
    }

    public @NotNull Button addButton(final @NotNull Action action, final @NotNull ButtonKind kind) {
        final Button button = ButtonFactory.createButton(action, getButtonsComposite());
        this.addButtonOfKind(button, kind);
        return button;
    }

    public @NotNull Control addComponent(final @NotNull ComponentFactory factory) {
        final Control component = (Control) factory.createComponent(this.getButtonsComposite());
        this.addControlOfKind(component, ButtonKind.OTHER);
        return component;
    }

    public @NotNull Button addCheckBox(final @NotNull String title) {
        // The check box goes into the OTHER group.
        final Button component = (Button) this.addComponent(container -> WidgetFactory.createCheckBox(title, (Composite) container));
        return component;
    }

    public @NotNull Label addImageLabel(final @NotNull Image image) {
        final Label label = (Label) this.addComponent(container -> WidgetFactory.createImageLabel(image, (Composite) container));
        return label;
    }

    public void addText(final @NotNull String text) {
        this.addComponent(container -> {
            final Control label = ControlFactory.createFormattedLabel(text, DisplayManager.getDispatcher().getDefaultStyle(), (Composite) container);
            return label;
        });
    }

    public void addTooltipLabel(final @NotNull Consumer contentProvider) {
        this.addComponent(container -> {
            final Label label = WidgetFactory.createImageLabel(Icons.getInfoSmall(), (Composite) container);

            final Tooltip tooltip = new Tooltip(label);

            tooltip.setCompact(false);
            label.setToolTipText(null);

            // The provider writes into a StyledTextWriter, whose output is copied into a
            // StyledTextBuilder and set as the Tooltip's content.
            final StyledTextWriter writer = new StyledTextWriter(ComponentKind.tooltip, this.buttonsComposite, null);
            contentProvider.accept(writer);

            final StyledTextBuilder content = new StyledTextBuilder();
            writer.writeTo(content);

            tooltip.setContent(content);
            label.setVisible(true);
            return label;
        });
    }

    public @NotNull Link addLink(final @NotNull String text, final @NotNull Listener clickedListener) {
        final Link link = (Link) this.addComponent(container -> WidgetFactory.createLink(text, clickedListener, (Composite) container));
        return link;
    }

    public @NotNull Control addMainComponent(final @NotNull ComponentFactory factory) {
        // Only one main component is allowed; a second call fails this assertion.
        Assertions.assertTrue(this.mainControl == null);
        final Control component = (Control) factory.createComponent(this.getButtonsComposite());
        this.mainControl = component;
        return component;
    }

    public @NotNull Control buildPanel() {
        return this.layoutPanel(new RightAlignedLayout(this));
    }

    public @NotNull Control buildAlternatePanel() {
        // CenteredLayout never places dangerous controls, so this assertion keeps any from being
        // silently left out; that layout does not place the main component either.
        Assertions.assertTrue(this.dangerousControls == null);
        return this.layoutPanel(new CenteredLayout(this));
    }

    private @NotNull Composite getButtonsComposite() {
        if (this.buttonsComposite == null) {
            this.buttonsComposite = WidgetFactory.createPanel(this.parent);
        }

        return this.buttonsComposite;
    }

    /**
     * Same as {@link #addButton(Action, ButtonKind)}.
     */
    public @NotNull Button addButtonOfKind(final @NotNull Action action, final @NotNull ButtonKind kind) {
        return this.addButton(action, kind);
    }

    public @NotNull Button addControlOfKind(final @NotNull Action action, final @NotNull ButtonKind kind) {
        return this.addButton(action, kind);
    }

    /**
     * addButton reaches this private overload because it passes a Button. The overload checks that
     * ButtonFactory built the button in the shared child panel before filing it.
     */
    private void addButtonOfKind(final @NotNull Button button, final @NotNull ButtonKind kind) {
        Assertions.assertTrue(button.getParent() == this.getButtonsComposite());
        this.addControlOfKind(button, kind);
    }

    private void addControlOfKind(final @NotNull Control control, final @NotNull ButtonKind kind) {
        this.listFor(kind).add(control);
    }

    /**
     * Creates the list for the kind on first use, with room for two entries; OTHER, the only kind
     * not named in a case, lands in otherControls.
     */
    private @NotNull List listFor(final ButtonKind kind) {
        switch (kind) {
            case AFFIRMATION: {
                this.affirmationControls = this.ensureList(this.affirmationControls);
                return this.affirmationControls;
            }
            case AFFIRMATION_DANGEROUS: {
                this.dangerousControls = this.ensureList(this.dangerousControls);
                return this.dangerousControls;
            }
            case CANCEL: {
                this.cancelControls = this.ensureList(this.cancelControls);
                return this.cancelControls;
            }
            default: {
                this.otherControls = this.ensureList(this.otherControls);
                return this.otherControls;
            }
        }
    }

    private @NotNull List ensureList(final List buttonList) {
        if (buttonList == null) {
            return new ArrayList(2);
        }
        return buttonList;
    }

    private @NotNull Control layoutPanel(final ButtonRowLayout layout) {
        // Throws when nothing has been added yet.
        final Composite panel = Assertions.requireNotNull(this.buttonsComposite);
        final LayoutBuilder2 builder = LayoutBuilder2.filled(panel);
        // layout places the groups; finishLayout then closes a pending gap and sets the tab order.
        // finishLayout has to run second because it depends on the gap state that layout leaves
        // behind.
        layout.layout(builder);
        layout.finishLayout(builder);
        return panel;
    }

    /**
     * Compares the display's dismissal alignment with SWT.RIGHT once. It passes the result to the
     * property's setValue and caches what that returns in the static field for all panels.
     */
    final boolean useRightAlignment() {
        if (cachedRightAligned == null) {
            boolean display = ButtonPanel.isRightAligned(this.parent.getDisplay());
            cachedRightAligned = rightAlignedProp.setValue(display);
        }
        return cachedRightAligned;
    }
}
