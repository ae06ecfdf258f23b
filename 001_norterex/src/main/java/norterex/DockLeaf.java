/*
 * A leaf of the layout tree, holding an id, a horizontal and a vertical weight, and a shown flag.
 * The node's parent is the choice that owns it. The parser builds these nodes, and the text writer
 * and the weight sums read them back.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockLeaf extends Measurable {
	/**
	 * The id must pass isValidId, so it cannot be empty or contain a space, because a space ends
	 * an id in the text form. Both weights must be zero or more.
	 */
	protected DockLeaf(@NotNull String itemId, int weightX, int weightY, boolean expandable) {
		Assertions.assertTrue(LayoutSerializer.isValidId(itemId));
		Assertions.assertTrue(weightX >= 0);
		Assertions.assertTrue(weightY >= 0);

		this.itemId = itemId;
		this.expandable = expandable;
		this.weightX = weightX;
		this.weightY = weightY;
	}

	final String itemId;
	/**
	 * This is the owning choice, which only setParent changes.
	 */
	private ItemGroup parent;
	/**
	 * This flag is shown in the text as '+' or '-' and is read back through isShown.
	 */
	private boolean expandable;
	private int weightX;

	private int weightY;

	@Override
	void accept(@NotNull NodeVisitor visitor) {
		visitor.visitItem(this);
	}

	@Override
	public int hashCode() {
		// For an id hash h, weightX 2 and weightY 3, this gives 31*(31h+2)+3 = 961h+65. The shown
		// flag is left out, so leaves that differ only in that flag share a hash.
		return 31 * (31 * itemId.hashCode() + weightX) + weightY;

	}

	@Override
	public boolean equals(Object other) {
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		DockLeaf group = (DockLeaf) other;
		// Two leaves are equal when they have the same id, both weights and the same shown flag,
		// whatever their parents are.
		return Objects.equals(itemId, group.itemId) &&
				weightX == group.weightX &&
				weightY == group.weightY &&
				expandable == group.expandable;
	}

	@Override
	public int getWeight(boolean horizontal) {
		return horizontal ? weightX : weightY;
	}

	public ItemGroup getParent() {
		return parent;
	}

	/**
	 * A leaf can only be attached when it is detached, or detached when it is attached. Moving a
	 * leaf to another parent therefore needs a detach with null first.
	 */
	void setParent(@Nullable ItemGroup parent) {
		if (this.parent != null) {
			Assertions.assertTrue(parent == null);
		} else {
			Assertions.requireNotNull(parent);
		}
		this.parent = parent;
	}

	public String getId() {
		return itemId;
	}

	/**
	 * This is the same flag the constructor takes as expandable and the '+'/'-' prefix in the text
	 * form.
	 */
	public boolean isShown() {
		return expandable;
	}

	public void setShown(boolean expandable) {
		this.expandable = expandable;
	}

	protected int getWeightX() {
		return weightX;
	}

	public void setWeightX(int weightX) {
		Assertions.assertTrue(weightX >= 0);

		this.weightX = weightX;
	}

	protected int getWeightY() {
		return weightY;
	}

	public void setWeightY(int weightY) {
		Assertions.assertTrue(weightY >= 0);

		this.weightY = weightY;
	}

	final boolean isExpandableInternal() {
		return expandable;
	}
}
