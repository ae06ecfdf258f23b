/*
 * Marks the rows of complete conflict blocks as changed. applyStyle first clears styling through
 * ClearingStyleUpdater. It then walks the view's labels and the node's rows in parallel, using the
 * StringMatcherPolicy to recognise start, separator and end markers.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ConflictBlockSelector
implements StyleUpdater{

    private final StringMatcherPolicy manager;

    public ConflictBlockSelector( @NotNull StringMatcherPolicy manager ){
        this.manager=manager;
    }

    @Override
    public void applyStyle( DocumentView view, RowModel node ){
        new ClearingStyleUpdater().applyStyle(view,node);
        selectConflictBlocks(view,node);
    }

    @Override
    public void reset(){
    }

    // state: 0 = outside a conflict, 1 = after the start marker, 2 = after the separator
    private void selectConflictBlocks( DocumentView view, RowModel node ){
        List<ChangeFlagNode> queue=new ArrayList<>();
        int state=0;
        int lineCount=view.getRowCount();
        // The view and the row model must have the same row count, because row i of one is paired
        // with row i of the other.
        Assertions.check(lineCount==node.getRowCount());
        for(int i=0;i<lineCount;++i){
            String key=view.getLabel(i);
            ChangeFlagNode row=(ChangeFlagNode )node.getRow(i);
            // Every row is reset to unchanged first, so only blocks found in this pass stay
            // flagged.
            row.setChanged(false);
            if(manager.isOpenMarker(key)){
                // A start marker discards any block still open. So start, text, start, text,
                // separator, text, end flags only the last five rows.
                queue.clear();
                queue.add(row);
                state=1;
            } else if(manager.isSeparator(key)){
                // A separator outside a block, in state 0, is ignored.
                if(state==1||state==2){
                    queue.add(row);
                    state=2;
                }
            } else if(manager.isCloseMarker(key)){
                // Only a block that has seen a separator is flagged. Start, text, separator, text,
                // end flags all five rows, while start, text, end flags none; either way the state
                // returns to 0.
                if(state==2){
                    queue.add(row);
                    for(ChangeFlagNode flagged : queue){
                        flagged.setChanged(true);
                    }
                }
                state=0;
            } else if(state!=0){
                queue.add(row);
            }
        }
    }
}
