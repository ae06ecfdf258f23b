package norterex;

class ParentPathResolver extends ParentResolver {
   @Override
   public FsPath toParent(FsPath path) {
      // Returns a copy so parent lookups never share the caller's path instance.
      return path.copy();
   }
}
