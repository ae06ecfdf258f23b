package norterex;

/**
 * Which refs a BranchScope collects, from HEAD alone up to every branch.
 */
public enum BranchScopeKind {

	head,
	headWithStashes,
	localAndMainBranches,
	allBranches,
}
