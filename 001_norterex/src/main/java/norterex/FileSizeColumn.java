/*
 * Numeric column whose value for each row is the node's getStart, read after casting the row
 * object.
 */
package norterex;

public final class FileSizeColumn extends NumberColumn {
  	protected long getSize(ReadOnlyVcsNode model) {
        return model.getStart();
    }
    
    @Override
  	protected long toLong(Object model) {
        return getSize((ReadOnlyVcsNode) model);
    }
}
