/*
 * Reports that an object's stored type differs from the type the caller required, naming both
 * types and the id.
 */
package norterex;

public final class UnexpectedTypeException extends RepositoryException {

  public UnexpectedTypeException(Sha1Digest id, ObjectType actual, ObjectType expected) {
    super("Unexpected type '" + actual + "' instead of '" + expected + "' for '" + id.toHexString() + "'");
  }

}
