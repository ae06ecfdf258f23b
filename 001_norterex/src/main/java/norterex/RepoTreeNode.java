package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Toolbar view bound to a RepositoryActionBase model: drag, drop, rank and update calls are
 * delegated to the model, which registers this view on construction.
 */
class RepoTreeNode extends BaseFileAction implements TaskProvider, ToolbarItemView {
	private final RepositoryActionBase model;
	private String defaultText;
	private String text;
	private String defaultTooltip;
	private String tooltip;
	private String defaultDescription;
	private String description;
	private Image defaultImage;
	private Image image;

	public RepoTreeNode(RepositoryActionBase value, LogWindowSelection node) {
		this(value, node, true);
	}

	/**
	 * Pass false to skip the initial init when a subclass must finish its own setup before
	 * the first state refresh.
	 */
	protected RepoTreeNode(RepositoryActionBase value, LogWindowSelection node, boolean explicitUpdate) {
		super(node);
		this.model = value;
		this.model.attachView(this);
		if (explicitUpdate) {
			this.init();
		}
	}

	public String toString() {
		return this.model.toString();
	}

	protected boolean canDropOn(@NotNull LogWindowSelection node) {
		return this.model.isEnabledFor(node);
	}

	protected void dropInto(@NotNull LogWindowSelection node) {
		this.model.runFor(node);
	}

	protected boolean isDraggable(@NotNull LogWindowSelection node) {
		return this.model.isAvailableFor(node);
	}

	protected int rankOf(@NotNull LogWindowSelection node) {
		return this.model.getOrder(node);
	}

	@Nullable
	public RunnableHost getHandler() {
		return this.model instanceof RunnableHost ? (RunnableHost) this.model : null;
	}

	/**
	 * The text, tooltip and image that the action registry gives the action are its defaults, which the model's label,
	 * tooltip and icon override.
	 */
	@Override
	public void setText(@Nullable String text) {
		this.defaultText = text;
		this.refreshText();
	}

	@Override
	public void setToolTipText(@Nullable String tooltip) {
		this.defaultTooltip = tooltip;
		this.refreshTooltip();
	}

	@Override
	public void setImage(@Nullable Image value) {
		this.defaultImage = value;
		this.refreshImage();
	}

	public void setDefaultDescription(@Nullable String description) {
		this.defaultDescription = description;
		this.refreshDescription();
	}

	/**
	 * An explicit label overrides the default text; setting it back to null reverts to the
	 * default.
	 */
	public void setLabel(@Nullable String text) {
		this.text = text;
		this.refreshText();
	}

	public void setToolTip(@Nullable String tooltip) {
		this.tooltip = tooltip;
		this.refreshTooltip();
	}

	public void setIcon(Image value) {
		this.image = value;
		this.refreshImage();
	}

	public void setDescription(String description) {
		this.description = description;
		this.refreshDescription();
	}

	public void setState(@NotNull ActionState state) {
		super.setState(state);
	}

	/**
	 * The base context update runs first so the model reads the new context; the cast assumes it
	 * is always a RepositoryActionContext.
	 */
	public void contextChanged() {
		super.contextChanged();
		this.model.onUpdate((RepositoryActionContext) this.getContext());
	}

	/**
	 * Each refresh pushes the effective value into the base default slot, so the explicit value
	 * wins over the default whenever it is non-null.
	 */
	private void refreshText() {
		super.setText(this.text != null ? this.text : this.defaultText);
	}

	private void refreshTooltip() {
		super.setToolTipText(this.tooltip != null ? this.tooltip : this.defaultTooltip);
	}

	private void refreshImage() {
		super.setImage(this.image != null ? this.image : this.defaultImage);
	}

	private void refreshDescription() {
		super.setDescription(this.description != null ? this.description : this.defaultDescription);
	}

	/**
	 * These overrides cast the generic node to LogWindowSelection; other node types throw
	 * ClassCastException.
	 */
	protected boolean doAccept(@NotNull CommandAwareComponent node) {
		return this.canDropOn((LogWindowSelection) node);
	}

	@Override
	protected int getPriority(@NotNull Object node) {
		return this.rankOf((LogWindowSelection) node);
	}

	@Override
	protected boolean isAvailable(@NotNull Object node) {
		return this.isDraggable((LogWindowSelection) node);
	}

	@Override
	protected void execute(@NotNull Object node) {
		this.dropInto((LogWindowSelection) node);
	}
}
