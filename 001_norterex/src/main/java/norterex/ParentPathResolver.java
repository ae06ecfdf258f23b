/*
 * Resolver chosen in findAll mode; it keys each path by path.copy().
 */
package norterex;

class ParentPathResolver extends ParentResolver {
   @Override
   public FsPath mapKey(FsPath path) {
      return path.copy();
   }
}
