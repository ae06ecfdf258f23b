/*
 * Carries the item lists, edited flags and titles of the left, base and right inputs of a merge as
 * one value whose fields are fixed at construction. Every list and title may be null.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MergeSidesInfo {
	private final List leftItems;
	private final List baseItems;
	private final List rightItems;
	private final boolean leftEdited;
	private final boolean baseEdited;
	private final boolean rightEdited;
	private final String leftTitle;
	private final String baseTitle;
	private final String rightTitle;

	@SuppressWarnings("rawtypes")
	public MergeSidesInfo(@Nullable List leftItems,
						  @Nullable List baseItems,
						  @Nullable List rightItems,
						  boolean leftEdited,
						  boolean baseEdited,
						  boolean rightEdited,
						  @Nullable String leftTitle,
						  @Nullable String baseTitle,
						  @Nullable String rightTitle) {
		// The lists are stored as given, not copied, so later changes made by the caller show
		// through the getters.
		this.leftItems = leftItems;
		this.baseItems = baseItems;
		this.rightItems = rightItems;
		this.leftEdited = leftEdited;
		this.baseEdited = baseEdited;
		this.rightEdited = rightEdited;
		this.leftTitle = leftTitle;
		this.baseTitle = baseTitle;
		this.rightTitle = rightTitle;
	}

	@SuppressWarnings("rawtypes")
	@Nullable
	public List getLeftItems() {
		// Returns a read-only view of the stored list, or null when none was given; writing
		// through the view throws UnsupportedOperationException.
		return this.leftItems != null ? Collections.unmodifiableList(this.leftItems) : null;
	}

	@SuppressWarnings("rawtypes")
	@Nullable
	public List getBaseItems() {
		return this.baseItems != null ? Collections.unmodifiableList(this.baseItems) : null;
	}

	@SuppressWarnings("rawtypes")
	@Nullable
	public List getRightItems() {
		return this.rightItems != null ? Collections.unmodifiableList(this.rightItems) : null;
	}

	public boolean isLeftEdited() {
		return this.leftEdited;
	}

	public boolean isBaseEdited() {
		return this.baseEdited;
	}

	public boolean isRightEdited() {
		return this.rightEdited;
	}

	/**
	 * Titles are returned as stored and may be null.
	 */
	@Nullable
	public String getLeftTitle() {
		return this.leftTitle;
	}

	@Nullable
	public String getBaseTitle() {
		return this.baseTitle;
	}

	@Nullable
	public String getRightTitle() {
		return this.rightTitle;
	}
}
