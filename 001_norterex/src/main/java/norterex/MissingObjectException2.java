/*
 * Reports that no object with the given id exists, naming its hex id.
 */
package norterex;

public class MissingObjectException2 extends RepositoryException {

  public MissingObjectException2(Sha1Digest id) {
    super("Missing object '" + id.toHexString() + "'");
  }

}
