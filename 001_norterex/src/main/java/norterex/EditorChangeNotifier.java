/*
 * Lock counter tied to one editor whose release action calls every listener registered on that
 * editor, in the order they were added.
 */
package norterex;

import java.util.Collection;

class EditorChangeNotifier extends LockCounter
{
    final Editor editor;

    EditorChangeNotifier(final Editor editor)
    {
        this.editor=editor;
    }

    @Override
    protected void runReleaseAction()
    {
        if(editor.listeners==null) return;

        for(final EditorListener listener : (Collection<EditorListener>)editor.listeners){
            listener.editorChanged(editor);
        }
    }
}
