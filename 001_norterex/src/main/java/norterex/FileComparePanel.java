package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Differences panel of a file comparison frame: each side shows the name of its source above it.
 */
public final class FileComparePanel extends CompareModel {

	/**
	 * Set while the super constructor builds the side controls.
	 */
	private Label leftName;
	private Label rightName;

	public FileComparePanel(@NotNull Composite parent, boolean hasPendingOpen, boolean readOnly,
			@NotNull CompareExecutorContext context, @NotNull PostChangeBehaviorProvider behaviorProvider,
			@NotNull GroupSettings settings) {
		super(parent, hasPendingOpen, readOnly, false, false, true, true, context, behaviorProvider, settings);
	}

	@Override
	@Nullable
	protected Control createLeftControl(@NotNull Composite composite) {
		leftName = WidgetFactory.createLabel(composite);
		return leftName;
	}

	@Override
	@Nullable
	protected Control createRightControl(@NotNull Composite composite) {
		rightName = WidgetFactory.createLabel(composite);
		return rightName;
	}

	public void setLeftName(@NotNull String name) {
		leftName.setText(name);
		leftName.requestLayout();
	}

	public void setRightName(@NotNull String name) {
		rightName.setText(name);
		rightName.requestLayout();
	}

	@NotNull
	public Control getMainControl() {
		return getControl();
	}

	/**
	 * Same as setContent; the first comparison goes to the first change, a reload keeps the caret
	 * where it is and only scrolls it into view.
	 */
	public void updateContents(@Nullable List leftLines, @Nullable List rightLines, boolean incomplete,
			@NotNull TextSelectionMode leftSelectionMode, @NotNull TextSelectionMode rightSelectionMode,
			@Nullable List refinements, @Nullable DiffBlockApplier blockApplier, @NotNull CompareFlags flags,
			boolean scrollToChange, @Nullable OffsetColorProvider editorType, @Nullable OffsetColorProvider labels,
			@NotNull Language language) {
		PendingCompareAction action = flags == CompareFlags.INITIAL ? PendingCompareAction.DEFAULT
				: (model, selectLeftSide) -> model.scrollCaretIntoView(false);
		setContent(leftLines, rightLines, incomplete, leftSelectionMode, rightSelectionMode, refinements,
				blockApplier, action, scrollToChange, editorType, labels, language);
	}

	/**
	 * Connections between changed lines are drawn only when both sides are alike: both text, or
	 * both a file info line.
	 */
	public void setFlag(boolean comparable) {
		lineColors.setActive(comparable);
		lineColors.refresh();
	}
}
