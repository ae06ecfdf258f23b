/*
 * Filename matcher that converts each tree element to a path through the owning panel's mapper
 * before matching.
 */
package norterex;

class MappedFilterPredicate extends AbstractFilenameMatcher {

	final FilterPanel owner;

	MappedFilterPredicate(FilterPanel owner, TreeStateFactory factory, boolean isRegex) {
		super(factory, isRegex);
		this.owner = owner;
	}

	@Override
	protected FsPath toItem(Object element) {
		return (FsPath) owner.mapper.apply(element);
	}
}
