package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of every menu item, toolbar button and shortcut command. It holds the presentation (text,
 * tooltip, description, image, key stroke, check mark) and the enabled state, and tells property
 * listeners about each change by the property's name: "Name", "ToolTip", "icon", "Keystroke",
 * "Enabled", "Selected", "Selectable" and "Visible".
 */
public abstract class Action implements Runnable {

    private static final Logger2 LOG = Log.getLogger("q.actions");

    /**
     * Level at which each run of an action is logged.
     */
    private static LogLevel2 logLevel = LogLevel2.DEBUG;

    /**
     * The level is static and shared by all actions.
     */
    public static void setLogLevel(@NotNull LogLevel2 level) {
        logLevel = level;
    }

    /**
     * The level at which user actions are logged, also used for other user input.
     */
    @NotNull
    public static LogLevel2 getLogLevel() {
        return logLevel;
    }

    /**
     * Holds PropertyListener instances; firePropertyChanged casts each one back.
     */
    private final List listeners = new ArrayList();

    @Nullable
    private ActionEvent event;
    @Nullable
    private String text;
    @Nullable
    private String toolTipText;
    @Nullable
    private String description;
    @Nullable
    private Image image;
    @Nullable
    private ControlLayout keyStroke;
    @NotNull
    private ActionState state = ActionState.constant;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean selectable;
    private boolean selected;
    private boolean radio;
    private boolean persistent;
    private boolean bold;

    /**
     * The enabled state that listeners were last told about.
     */
    private boolean shownEnabled = true;

    protected Action() {
    }

    protected Action(@Nullable String text) {
        this.text = text;
    }

    /**
     * Does the work of the action; called by {@link #run()}.
     */
    protected abstract void execute();

    /**
     * Runs the action. A disabled action does nothing, unless it is always enabled.
     */
    @Override
    public void run() {
        // A disabled action returns here without logging and without calling execute.
        if (!isAlwaysEnabled() && !isEnabled()) {
            return;
        }
        // The log names the action by its event id, or by its text when no id is set.
        logLevel.log(LOG, "Performing action '" + (event != null ? event.getId() : text) + "'");
        execute();
    }

    @Nullable
    public ActionEvent getActionEvent() {
        return event;
    }

    public void setActionId(@Nullable ActionEvent event) {
        this.event = event;
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
        // These setters notify on every call, even for an unchanged value; only setSelected and
        // setEnabled skip unchanged values.
        firePropertyChanged("Name");
    }

    /**
     * The tooltip, or else the description, which the actions set as their tooltip text.
     */
    @Nullable
    public String getToolTipText() {
        // setDescription fires no event, so listeners showing this fallback learn of a new
        // description only with another change.
        return toolTipText != null ? toolTipText : description;
    }

    public void setToolTipText(@Nullable String toolTipText) {
        this.toolTipText = toolTipText;
        firePropertyChanged("ToolTip");
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public Image getImage() {
        return image;
    }

    public void setImage(@Nullable Image image) {
        this.image = image;
        firePropertyChanged("icon");
    }

    @Nullable
    public ControlLayout getKeyStroke() {
        return keyStroke;
    }

    public void setKeyStroke(@Nullable ControlLayout keyStroke) {
        this.keyStroke = keyStroke;
        firePropertyChanged("Keystroke");
    }

    public void setState(@NotNull ActionState state) {
        this.state = state;
    }

    /**
     * Whether the action can run now. Subclasses that compute this from their own state override it
     * and call {@link #refreshState()} when that state changes.
     */
    protected boolean isEnabled() {
        // An override may ignore the flag that setEnabled stores.
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // setEnabled and refreshState share shownEnabled, so listeners hear "Enabled" only when
        // the value they last saw changes, whichever path changed it.
        if (enabled != shownEnabled) {
            shownEnabled = enabled;
            firePropertyChanged("Enabled");
        }
    }

    /**
     * An action that checks its state itself when it runs is run even while it is shown disabled.
     */
    protected boolean isAlwaysEnabled() {
        return false;
    }

    /**
     * Reads {@link #isEnabled()} again, tells listeners when the result changed and then calls
     * {@link #update()}.
     */
    public void refreshState() {
        final boolean enabled = isEnabled();
        if (enabled != shownEnabled) {
            shownEnabled = enabled;
            firePropertyChanged("Enabled");
        }
        // update runs even when the enabled state did not change.
        update();
    }

    /**
     * Called after each {@link #refreshState()}, for subclasses that show more than the enabled
     * state.
     */
    protected void update() {
    }

    /**
     * When several enabled actions share a shortcut, the one with the highest priority runs.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * Whether the action is offered in menus at all.
     */
    protected boolean isAvailable() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        firePropertyChanged("Visible");
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Must be set before components are created from the action; they can't follow a later change.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        firePropertyChanged("Selectable");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Setting the current value returns early, so it sends no "Selected" event.
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        firePropertyChanged("Selected");
    }

    public boolean isRadio() {
        return radio;
    }

    /**
     * A radio action is a selectable action of which only one in its group is shown selected.
     */
    public void setRadio(boolean radio) {
        this.radio = radio;
    }

    /**
     * A persistent action keeps its place in a toolbar while it is not available.
     */
    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * A bold action is shown as the default item of its menu.
     */
    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * The name of the submenu that this action asks to be put in, null for none.
     */
    @Nullable
    public String getMenuName() {
        return null;
    }

    public final boolean providesMenuName() {
        // getMenuName is asked on every call, so a subclass that computes the name gives the
        // current answer.
        return getMenuName() != null;
    }

    public void addPropertyListener(@NotNull PropertyListener listener) {
        listeners.add(listener);
    }

    public void removePropertyListener(@NotNull PropertyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Drops all property listeners, so that components built from the action no longer hold it.
     */
    public void dispose() {
        listeners.clear();
    }

    /**
     * Tells listeners that the look of the action changed, so that toolbars lay it out and draw it
     * again.
     */
    protected final void fireChanged() {
        // Reuses the "icon" event, which makes toolbars lay the item out and paint it again.
        firePropertyChanged("icon");
    }

    /**
     * Listeners may remove themselves while being told.
     */
    protected final void firePropertyChanged(@NotNull String name) {
        // Iterating over a copy lets listeners remove themselves without a
        // ConcurrentModificationException; a listener added during notification is told only from
        // the next change on.
        for (Object listener : listeners.toArray()) {
            ((PropertyListener)listener).propertyChanged(name);
        }
    }
}
