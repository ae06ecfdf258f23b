/*
 * Filename matcher over tree rows that casts each row to ReadOnlyVcsNode and matches on its path.
 */
package norterex;

final class EntryLabelProvider extends AbstractFilenameMatcher
{
   EntryLabelProvider(final TreeStateFactory model, final boolean supportsUndo)
   {
      super(model, supportsUndo);
   }


   @Override
   protected FsPath toItem(final Object entry)
   {
      return ((ReadOnlyVcsNode) entry).getPath();
   }

}
