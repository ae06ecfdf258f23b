package norterex;

/**
 * The view that a branch list combo belongs to; the combo takes it but does not keep it.
 */
interface BranchListOwner {
}
