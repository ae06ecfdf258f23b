/*
 * Operations a branch dialog needs from its owner: describing a ref, checking names, listing
 * branches, and creating, deleting, renaming and checking out branches. The changing operations
 * report failure with ValidationException.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ValidatorContext
{
	String describe( @NotNull CommitRef3 item );

	void createBranch( String name ) throws ValidationException;

	void deleteBranch( String name ) throws ValidationException;

	boolean isValidName( String name );

	boolean exists( String name );

	/**
	 * Only the new name is passed, so the implementation decides which branch is renamed.
	 */
	void renameBranch( String newName ) throws ValidationException;

	void checkOut( String name ) throws ValidationException;

	@NotNull
	List getBranches();
}
