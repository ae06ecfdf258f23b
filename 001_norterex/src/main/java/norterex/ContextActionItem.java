package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action on the selection of one window model. The subclass says whether the action is offered and
 * enabled for the model and does the work on it; the enabled state follows every change of the
 * model.
 */
public abstract class ContextActionItem extends Action implements ContextListener
{
	@NotNull
	private final BranchNode3 model;

	private boolean enabled;

	protected ContextActionItem(@NotNull final BranchNode3 model)
	{
		this.model = model;
		// The state is not computed here, because contextChanged calls abstract methods that need
		// subclass fields; subclasses call initialize instead.
		model.addListener(this);
	}

	/**
	 * Whether the action can run on the model's current selection.
	 */
	protected abstract boolean isEnabled(@NotNull CommandAwareComponent model);

	/**
	 * Does the work on the model; only called while the action is enabled.
	 */
	protected abstract void perform(@NotNull Object model);

	/**
	 * Whether the action is offered at all for the model's current selection.
	 */
	protected boolean isVisible(@NotNull Object model)
	{
		return true;
	}

	/**
	 * Whether the action may be enabled while several items are selected.
	 */
	protected boolean allowsMultiple()
	{
		return false;
	}

	/**
	 * Computes the state for the current selection; subclasses call this once their fields are set.
	 */
	protected final void initialize()
	{
		contextChanged();
	}

	@NotNull
	protected final BranchNode3 getSelectedItem()
	{
		return model;
	}

	@Override
	public void contextChanged()
	{
		// With several items selected the action stays disabled unless allowsMultiple says
		// otherwise.
		final boolean single = allowsMultiple() || !model.isMultiSelection();
		final boolean visible = isVisible(model);
		// isEnabled(model) is only asked when the selection count and visibility allow it.
		enabled = single && visible && isEnabled(model);
		setVisible(visible);
		refreshState();
	}

	@Override
	protected boolean isEnabled()
	{
		return enabled;
	}

	@Override
	protected void execute()
	{
		// Checked again, because the model may have changed since the state was last computed.
		if (!isEnabled(model))
			return;

		final ActionEvent event = getActionEvent();
		// The model sees the triggering event before perform runs; without an event perform still
		// runs.
		if (event != null)
			model.onAction(event);

		perform(model);
	}

	/**
	 * A null label keeps the registered text.
	 */
	public void setLabel(@Nullable final String label)
	{
		if (label != null)
			setText(label);
	}

	public void setTitle(@Nullable final String title)
	{
		// Unlike setLabel, a null title is passed on to setText.
		setText(title);
	}

	public void setTooltip(@Nullable final String tooltip)
	{
		setToolTipText(tooltip);
	}

	public void setShortcut(@Nullable final ControlLayout shortcut)
	{
		setKeyStroke(shortcut);
	}
}
