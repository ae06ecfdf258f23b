/*
 * Adapts a RepositoryActionBase to a repository item: availability, enablement, order and
 * execution for a BranchNode3 selection are forwarded to the action. The action pushes label,
 * tooltip, icon and description through the ToolbarItemView setters, and the override setters let
 * other code replace each one. Every update helper hands the superclass the override when it is
 * non-null and the action's value otherwise. The Object-typed hooks cast their argument to
 * BranchNode3, and contextChanged passes the new selection to the action.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BindableItem extends AbstractRepositoryItem implements TaskProvider, ToolbarItemView {

	public BindableItem(RepositoryActionBase action, BranchNode3 controlFactory) {
		super(controlFactory, action.getRepository(), action.getSettings());

		this.action = action;
		// attachView runs before initialize(), so the action already has this item as its view
		// when initialization starts.
		action.attachView(this);
		initialize();
	}
	
	protected boolean canHandle(@NotNull BranchNode3 commitSelection) {
		return action.isAvailableFor(commitSelection);
	}
	
	protected void perform(@NotNull BranchNode3 commitSelection) {
		action.runFor(commitSelection);
	}
	
	protected boolean isEnabledFor(@NotNull BranchNode3 commitSelection) {
		return action.isEnabledFor(commitSelection);
	}
	
	protected int getStateFor(@NotNull BranchNode3 commitSelection) {
		return action.getOrder(commitSelection);
	}

	@Override
	@Nullable
	public RunnableHost getHandler() {
		// Returns the action itself only when it also implements RunnableHost; otherwise null.
		return action instanceof RunnableHost ? (RunnableHost) action : null;
	}

	@Override
	public void setLabel(@Nullable String text) {
		labelText = text;
		updateLabel();
	}
	
	@Override
	public void setToolTip(@Nullable String text) {
		tooltipText = text;
		updateTooltip();
	}
	
	@Override
	public void setIcon(@Nullable Image image) {
		iconImage = image;
		updateIcon();
	}
	
	@Override
	public void setDescription(@Nullable String text) {
		descriptionText = text;
		updateDescription();
	}
	
	/**
	 * An override wins until it is set back to null: with override "Pull..." and action label
	 * "Pull" the item shows "Pull...", and clearing the override shows "Pull" again.
	 */
	public void setLabelOverride(@Nullable String text) {
		labelOverride = text;
		updateLabel();
	}
	
	public void setTooltipOverride(@Nullable String text) {
		tooltipOverride = text;
		updateTooltip();
	}
	
	public void setImageOverride(Image image) {
		iconOverride = image;
		updateIcon();
	}
	
	public void setDescriptionOverride(String text) {
		descriptionOverride = text;
		updateDescription();
	}

	@Override
	public void setState(@NotNull ActionState toolbarState) {
		super.setState(toolbarState);
	}

	@Override
	public void contextChanged() {
		super.contextChanged();
		
		// The action follows the item's context; this assumes the context is a RepositoryActionContext.
		action.onUpdate(getSelectedItem());
	}
	
	/**
	 * Each setter stores its value and re-derives the shown one, so the order of action and
	 * override calls does not change the result.
	 */
	private void updateLabel() {
		super.setLabel(labelOverride != null ? labelOverride : labelText);
	}
	
	private void updateTooltip() {
		super.setTooltip(tooltipOverride != null ? tooltipOverride : tooltipText);
	}
	
	private void updateIcon() {
		super.setImage(iconOverride != null ? iconOverride : iconImage);
	}
	
	private void updateDescription() {
		super.setDescription(descriptionOverride != null ? descriptionOverride : descriptionText);
	}
	
	/**
	 * These casts need a BranchNode3 argument; any other type throws ClassCastException.
	 */
	@Override
	protected boolean isVisible(@NotNull Object commandAware) {
		return canHandle((BranchNode3)commandAware);
	}

	/**
	 * Reports the action's order for the selection as the state value.
	 */
	protected int getState(@NotNull Object commitSelection) {
		return getStateFor((BranchNode3)commitSelection);
	}

	@Override
	protected boolean isEnabled(@NotNull CommandAwareComponent commitSelection) {
		return isEnabledFor((BranchNode3)commitSelection);
	}

	@Override
	protected void perform(@NotNull Object commitSelection) {
		perform((BranchNode3)commitSelection);
	}

	private final RepositoryActionBase action;
	private String labelText;
	private String labelOverride;
	private String tooltipText;
	private String tooltipOverride;
	private String descriptionText;
	private String descriptionOverride;
	private Image iconImage;
	private Image iconOverride;
}
