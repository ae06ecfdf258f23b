/*
 * Validates a proposed branch name and reports whether a tag name exists.
 */
package norterex;

public interface PathAction
{
    void checkValidBranchName(final String p0) throws ValidationException;
    
    boolean tagExists(final String p0);
}
